package com.mx.torvazo.clazzcircle.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.mx.dj.bagui.activity.MyQuestionListActivity;
import com.mx.torvazo.adapter.MyGridViewAdapter;
import com.mx.torvazo.adapter.MyQuestionDiscussAdapter;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.model.MyQuestionDiscuss;
import com.mx.torvazo.studyforum.StudyForumModel;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.Utils;
import com.mx.torvazo.view.MyGridView;
import com.mx.dj.bagui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单位圈: the posts of my unit (GetInterFace.loadCircleList), kept in ClazzCircleTable and shown from
 * it until the server answers; a post opens its replies (GetInterFace.loadCircleDiscussList) under
 * it, shown with MyQuestionDiscussAdapter. Back from the replies returns to the posts. Extra:
 * "title".
 * <p>
 * Answer {"ret":"true","lists":[{circle_id, create_user_account, create_user_name, headphoto,
 * content, imgcontent (urls joined by ","), reply_num, create_time_long, cur_time_long}]}; replies
 * as MyQuestionListActivity.parseDiscuss reads them.
 */
public class ClazzCircleActivity extends BaseActivity {

	private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.head_boy)
			.showImageForEmptyUri(R.drawable.head_boy).showImageOnFail(R.drawable.head_boy).cacheInMemory(true)
			.cacheOnDisc(true).build();
	private String userCode;
	private String token;
	private int itemWidth;
	private ListView listView;
	private TextView tvEmpty;
	private View postHeader;
	private List<StudyForumModel> posts = new ArrayList<StudyForumModel>();
	private PostAdapter postAdapter = new PostAdapter();
	private MyQuestionDiscussAdapter replyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modules_list);
		String title = getIntent().getStringExtra("title");
		if (title == null) {
			title = getString(R.string.modules_circle_title);
		}
		userCode = PreferencesUtils.getSharePreStr(this, "USER_NAME");
		token = PreferencesUtils.getSharePreStr(this, "EncodeStr");
		itemWidth = getResources().getDisplayMetrics().widthPixels / 4;
		((TextView) findViewById(R.id.tv_title)).setText(title);
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		replyAdapter = new MyQuestionDiscussAdapter(this);
		replyAdapter.setListViewWidth(itemWidth);
		listView = (ListView) findViewById(R.id.lv_list);
		listView.setAdapter(postAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (postHeader == null) {
					showReplies(posts.get(position));
				}
			}
		});
		DBManager.Instance(this).getFriendCircleTable().queryCircles(posts);
		postAdapter.notifyDataSetChanged();
		((MyApplication) getApplication()).getNetInterFace().loadCircleList("new", "", "20", "0", "", userCode,
				token, new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
					}

					@Override
					public void onResult(String result) {
						showPosts(result);
					}
				});
	}

	private void showPosts(String result) {
		List<StudyForumModel> list = parsePosts(result);
		if (list == null) {
			PreferencesUtils.showMsg(this, getString(R.string.modules_failed));
		} else {
			DBManager.Instance(this).getFriendCircleTable().replaceCircles(list);
			posts.clear();
			posts.addAll(list);
		}
		postAdapter.notifyDataSetChanged();
		if (postHeader == null) {
			tvEmpty.setText(R.string.modules_no_posts);
			tvEmpty.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/** The posts of a circleList answer; null when the answer is not a list. */
	static List<StudyForumModel> parsePosts(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (!"true".equals(PreferencesUtils.isNull(json, "ret"))) {
				return null;
			}
			List<StudyForumModel> list = new ArrayList<StudyForumModel>();
			JSONArray lists = json.getJSONArray("lists");
			for (int i = 0; i < lists.length(); i++) {
				JSONObject row = lists.getJSONObject(i);
				StudyForumModel p = new StudyForumModel();
				p.setCircleId(PreferencesUtils.isNull(row, "circle_id"));
				p.setCreateUserAccount(PreferencesUtils.isNull(row, "create_user_account"));
				p.setCreateUserName(PreferencesUtils.isNull(row, "create_user_name"));
				p.setHeadphotoUrl(PreferencesUtils.isNull(row, "headphoto"));
				p.setContent(PreferencesUtils.isNull(row, "content"));
				ArrayList<String> imgs = new ArrayList<String>();
				String imgcontent = PreferencesUtils.isNull(row, "imgcontent");
				if (imgcontent.length() > 0) {
					for (String url : imgcontent.split(",")) {
						imgs.add(url);
					}
				}
				p.setImgcontentList(imgs);
				p.setReplyCount(row.optInt("reply_num", 0));
				p.setCreateTimeLong(row.optLong("create_time_long", 0L));
				p.setCur_time_long(row.optLong("cur_time_long", 0L));
				list.add(p);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/** Shows the post on top and its replies under it. */
	private void showReplies(StudyForumModel post) {
		postHeader = getLayoutInflater().inflate(R.layout.modules_post_item, listView, false);
		bindPost(postHeader, post);
		tvEmpty.setVisibility(View.GONE);
		replyAdapter.setList(new ArrayList<MyQuestionDiscuss>());
		listView.addHeaderView(postHeader, null, false);
		listView.setAdapter(replyAdapter);
		((MyApplication) getApplication()).getNetInterFace().loadCircleDiscussList("new", "", "50",
				post.getCircleId(), userCode, token, new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
					}

					@Override
					public void onResult(String result) {
						if (postHeader == null) {
							return;
						}
						List<MyQuestionDiscuss> replies = new ArrayList<MyQuestionDiscuss>();
						try {
							JSONArray lists = new JSONObject(result).getJSONArray("lists");
							for (int i = 0; i < lists.length(); i++) {
								replies.add(MyQuestionListActivity.parseDiscuss(lists.getJSONObject(i)));
							}
						} catch (Exception e) {
							PreferencesUtils.showMsg(ClazzCircleActivity.this, getString(R.string.modules_failed));
						}
						replyAdapter.setList(replies);
						replyAdapter.notifyDataSetChanged();
					}
				});
	}

	private void bindPost(View row, StudyForumModel p) {
		ImageLoader.getInstance().displayImage(p.getHeadphotoUrl(), (ImageView) row.findViewById(R.id.iv_head), options);
		((TextView) row.findViewById(R.id.tv_name)).setText(p.getCreateUserName());
		((TextView) row.findViewById(R.id.tv_time)).setText(Utils.getInterval(p.getCreateTimeLong(),
				p.getCur_time_long()));
		((TextView) row.findViewById(R.id.tv_content)).setText(p.getContent());
		MyGridView grid = (MyGridView) row.findViewById(R.id.gv_img);
		grid.setVisibility(p.getImgcontentList().isEmpty() ? View.GONE : View.VISIBLE);
		grid.setAdapter(new MyGridViewAdapter(this, p.getImgcontentList(), itemWidth));
		((TextView) row.findViewById(R.id.tv_reply_count)).setText(getString(R.string.modules_replies,
				p.getReplyCount()));
	}

	/** From the replies back to the posts; from the posts, closes. */
	private void back() {
		if (postHeader == null) {
			finish();
			return;
		}
		listView.removeHeaderView(postHeader);
		postHeader = null;
		listView.setAdapter(postAdapter);
		tvEmpty.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && postHeader != null) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class PostAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return posts.size();
		}

		@Override
		public Object getItem(int position) {
			return posts.get(position);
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
			bindPost(convertView, posts.get(position));
			return convertView;
		}
	}
}
