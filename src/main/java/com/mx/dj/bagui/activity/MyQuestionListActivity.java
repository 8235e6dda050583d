/*
 * Implements the "my questions" screen by filling in the hooks of PostListActivity. The base class
 * first shows the rows kept in MyQuestionTable, then asks the server for the user's question list,
 * parses it with parsePosts and, on success, replaces both the shown rows and the kept table.
 * Choosing a question makes the base class request its answers, which parseReplies turns into
 * MyQuestionDiscuss rows through the shared parseDiscuss. bindPost fills the shared post layout,
 * both for list rows and for the question header above its answers.
 */
package com.mx.dj.bagui.activity;

import android.view.View;
import android.widget.TextView;

import com.campus.conmon.GetInterFace;
import com.campus.conmon.HttpGetNetData;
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
 * 意见问答: my questions (GetInterFace.getMyQuestionList, type "person"), kept in MyQuestionTable;
 * a question opens its answers (GetInterFace.getMyQuestionDiscussList).
 * <p>
 * Answers: {"ret":"true","lists":[{prob_id, prob_title, prob_content, create_user_name,
 * reply_num, create_time_long, cur_time_long}]} and {"ret":"true","lists":[{user_name, headphoto,
 * reply_content, resourcetype, imgcontent, reply_time_long, cur_time_long}]}.
 */
public class MyQuestionListActivity extends PostListActivity {

	public MyQuestionListActivity() {
		// No default title (0) is passed, so the page title comes only from the "title" extra.
		super(R.string.modules_no_questions, 0);
	}

	@Override
	protected void queryKept(List<StudyForumModel> list) {
		// Called once in the base onCreate before the request, so the kept questions show at once;
		// it fills the base class's list in place.
		DBManager.Instance(this).getMyQuestionTable().queryMyQuestions(list);
	}

	@Override
	protected void keep(List<StudyForumModel> list) {
		// Called only when parsePosts returned a non-null list, so a valid but empty answer also
		// empties the table.
		DBManager.Instance(this).getMyQuestionTable().replaceMyQuestions(list);
	}

	@Override
	protected void requestPosts(GetInterFace net, HttpGetNetData.HttpGetInterFace callback) {
		// Asks for up to "20" questions of type "person", using the user code and token that the
		// base onCreate read from preferences.
		net.getMyQuestionList("new", "", "20", "person", "", userCode, token, callback);
	}

	@Override
	protected List<StudyForumModel> parsePosts(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// Any ret other than "true" gives null, which the base class reports as a failure
			// while keeping the rows already shown.
			if (!"true".equals(PreferencesUtils.isNull(json, "ret"))) {
				return null;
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
				// Missing counts and times default to 0 instead of failing the whole parse.
				q.setReplyCount(row.optInt("reply_num", 0));
				q.setCreateTimeLong(row.optLong("create_time_long", 0L));
				q.setCur_time_long(row.optLong("cur_time_long", 0L));
				list.add(q);
			}
			return list;
		} catch (Exception e) {
			// A malformed answer or a missing "lists" array also gives null, so the kept rows stay
			// on screen.
			return null;
		}
	}

	@Override
	protected void requestReplies(GetInterFace net, StudyForumModel question,
			HttpGetNetData.HttpGetInterFace callback) {
		// Asks for up to "50" answers of the chosen question, keyed by its prob_id.
		net.getMyQuestionDiscussList("new", "", "50", question.getProb_id(), userCode, token, callback);
	}

	@Override
	protected List<MyQuestionDiscuss> parseReplies(String result) {
		// Unlike parsePosts, this never returns null: every failure yields an empty list, which
		// clears the reply adapter, and shows a message.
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
			// A valid answer with no rows shows the no-answers message instead of the failure
			// message.
			if (list.isEmpty()) {
				PreferencesUtils.showMsg(this, getString(R.string.modules_no_answers));
			}
		} catch (Exception e) {
			PreferencesUtils.showMsg(this, getString(R.string.modules_failed));
		}
		return list;
	}

	@Override
	protected String replyTitle(StudyForumModel question) {
		// Never null here, so the question title always replaces the page title while its answers
		// are shown.
		return question.getProb_title();
	}

	@Override
	protected void bindPost(View row, StudyForumModel q) {
		// Rows carry no photo, so the head view is hidden. The time shown is computed from
		// create_time_long together with the server's cur_time_long rather than from the device
		// clock.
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
}
