package com.mx.dj.bagui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.mx.torvazo.adapter.MyQuestionDiscussAdapter;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.model.MyQuestionDiscuss;
import com.mx.torvazo.studyforum.StudyForumModel;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.Utils;
import com.mx.dj.bagui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 意见问答: my questions (GetInterFace.getMyQuestionList, type "person"), kept in MyQuestionTable
 * and shown from it until the server answers; a question opens its answers
 * (GetInterFace.getMyQuestionDiscussList) under it, shown with MyQuestionDiscussAdapter. Back
 * from the answers returns to the questions. Extra: "title".
 * <p>
 * Answers: {"ret":"true","lists":[{prob_id, prob_title, prob_content, create_user_name,
 * reply_num, create_time_long, cur_time_long}]} and {"ret":"true","lists":[{user_name, headphoto,
 * reply_content, resourcetype, imgcontent, reply_time_long, cur_time_long}]}.
 */
public class MyQuestionListActivity extends BaseActivity {

	private String title;
	private String userCode;
	private String token;
	private ListView listView;
	private TextView tvTitle;
	private TextView tvEmpty;
	private View questionHeader;
	private List<StudyForumModel> questions = new ArrayList<StudyForumModel>();
	private QuestionAdapter questionAdapter = new QuestionAdapter();
	private MyQuestionDiscussAdapter answerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modules_list);
		title = getIntent().getStringExtra("title");
		userCode = PreferencesUtils.getSharePreStr(this, "USER_NAME");
		token = PreferencesUtils.getSharePreStr(this, "EncodeStr");
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(title);
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		answerAdapter = new MyQuestionDiscussAdapter(this);
		answerAdapter.setListViewWidth(getResources().getDisplayMetrics().widthPixels / 4);
		listView = (ListView) findViewById(R.id.lv_list);
		listView.setAdapter(questionAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (questionHeader == null) {
					showAnswers(questions.get(position));
				}
			}
		});
		DBManager.Instance(this).getMyQuestionTable().queryMyQuestions(questions);
		questionAdapter.notifyDataSetChanged();
		((MyApplication) getApplication()).getNetInterFace().getMyQuestionList("new", "", "20", "person", "",
				userCode, token, new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
					}

					@Override
					public void onResult(String result) {
						showQuestions(result);
					}
				});
	}

	private void showQuestions(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (!"true".equals(PreferencesUtils.isNull(json, "ret"))) {
				PreferencesUtils.showMsg(this, getString(R.string.modules_failed));
				return;
			}
			List<StudyForumModel> list = new ArrayList<StudyForumModel>();
			JSONArray lists = json.getJSONArray("lists");
			for (int i = 0; i < lists.length(); i++) {
				JSONObject row = lists.getJSONObject(i);
				StudyForumModel q = new StudyForumModel();
				q.setProb_id(PreferencesUtils.isNull(row, "prob_id"));
				q.setProb_title(PreferencesUtils.isNull(row, "prob_title"));
				q.setContent(PreferencesUtils.isNull(row, "prob_content"));
				q.setCreateUserName(PreferencesUtils.isNull(row, "create_user_name"));
				q.setReplyCount(row.optInt("reply_num", 0));
				q.setCreateTimeLong(row.optLong("create_time_long", 0L));
				q.setCur_time_long(row.optLong("cur_time_long", 0L));
				list.add(q);
			}
			DBManager.Instance(this).getMyQuestionTable().replaceMyQuestions(list);
			questions.clear();
			questions.addAll(list);
		} catch (Exception e) {
			PreferencesUtils.showMsg(this, getString(R.string.modules_failed));
		}
		questionAdapter.notifyDataSetChanged();
		if (questionHeader == null) {
			tvEmpty.setText(R.string.modules_no_questions);
			tvEmpty.setVisibility(questions.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/** Shows the question on top and its answers under it. */
	private void showAnswers(StudyForumModel question) {
		questionHeader = getLayoutInflater().inflate(R.layout.modules_post_item, listView, false);
		bindQuestion(questionHeader, question);
		tvTitle.setText(question.getProb_title());
		tvEmpty.setVisibility(View.GONE);
		answerAdapter.setList(new ArrayList<MyQuestionDiscuss>());
		listView.addHeaderView(questionHeader, null, false);
		listView.setAdapter(answerAdapter);
		((MyApplication) getApplication()).getNetInterFace().getMyQuestionDiscussList("new", "", "50",
				question.getProb_id(), userCode, token, new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
					}

					@Override
					public void onResult(String result) {
						if (questionHeader != null) {
							answerAdapter.setList(parseAnswers(result));
							answerAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	private List<MyQuestionDiscuss> parseAnswers(String result) {
		List<MyQuestionDiscuss> list = new ArrayList<MyQuestionDiscuss>();
		try {
			JSONObject json = new JSONObject(result);
			if (!"true".equals(PreferencesUtils.isNull(json, "ret"))) {
				PreferencesUtils.showMsg(this, getString(R.string.modules_failed));
				return list;
			}
			JSONArray lists = json.getJSONArray("lists");
			for (int i = 0; i < lists.length(); i++) {
				list.add(parseDiscuss(lists.getJSONObject(i)));
			}
			if (list.isEmpty()) {
				PreferencesUtils.showMsg(this, getString(R.string.modules_no_answers));
			}
		} catch (Exception e) {
			PreferencesUtils.showMsg(this, getString(R.string.modules_failed));
		}
		return list;
	}

	/** A reply of the server's reply lists (questions and the unit circle answer alike). */
	public static MyQuestionDiscuss parseDiscuss(JSONObject row) {
		MyQuestionDiscuss d = new MyQuestionDiscuss();
		d.setUser_name(PreferencesUtils.isNull(row, "user_name"));
		d.setHead_imgurl(PreferencesUtils.isNull(row, "headphoto"));
		d.setReply_content(PreferencesUtils.isNull(row, "reply_content"));
		d.setResourcetype(PreferencesUtils.isNull(row, "resourcetype"));
		d.setReply_time_long(row.optLong("reply_time_long", 0L));
		d.setCur_time_long(row.optLong("cur_time_long", 0L));
		ArrayList<String> imgs = new ArrayList<String>();
		String imgcontent = PreferencesUtils.isNull(row, "imgcontent");
		if (imgcontent.length() > 0) {
			for (String url : imgcontent.split(",")) {
				imgs.add(url);
			}
		}
		d.setPicUrlsList(imgs);
		return d;
	}

	private void bindQuestion(View row, StudyForumModel q) {
		row.findViewById(R.id.iv_head).setVisibility(View.GONE);
		((TextView) row.findViewById(R.id.tv_name)).setText(q.getCreateUserName());
		((TextView) row.findViewById(R.id.tv_time)).setText(Utils.getInterval(q.getCreateTimeLong(),
				q.getCur_time_long()));
		TextView tvTitle = (TextView) row.findViewById(R.id.tv_title);
		tvTitle.setText(q.getProb_title());
		tvTitle.setVisibility(View.VISIBLE);
		((TextView) row.findViewById(R.id.tv_content)).setText(q.getContent());
		((TextView) row.findViewById(R.id.tv_reply_count)).setText(getString(R.string.modules_replies,
				q.getReplyCount()));
	}

	/** From the answers back to the questions; from the questions, closes. */
	private void back() {
		if (questionHeader == null) {
			finish();
			return;
		}
		listView.removeHeaderView(questionHeader);
		questionHeader = null;
		listView.setAdapter(questionAdapter);
		tvTitle.setText(title);
		tvEmpty.setVisibility(questions.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && questionHeader != null) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class QuestionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return questions.size();
		}

		@Override
		public Object getItem(int position) {
			return questions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.modules_post_item, parent, false);
			}
			bindQuestion(convertView, questions.get(position));
			return convertView;
		}
	}
}
