/*
 * Base screen for a list of posts with a reply view; subclasses supply the storage, the requests,
 * the parsing and the row binding. onCreate shows the kept posts through queryKept, then requests
 * fresh ones, and showPosts replaces both the posts and the kept copy when parsing succeeds.
 * Tapping a post switches the same ListView into reply mode: the post is bound into a header view
 * and the adapter is swapped for the reply adapter. The header field is the mode flag (null means
 * posts, non-null means replies), and back(), the item click and the late reply callback all check
 * it.
 */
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
import com.campus.conmon.GetInterFace;
import com.campus.conmon.HttpGetNetData;
import com.mx.torvazo.adapter.MyQuestionDiscussAdapter;
import com.mx.torvazo.model.MyQuestionDiscuss;
import com.mx.torvazo.studyforum.StudyForumModel;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.dj.bagui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * A list of posts (my questions, the unit circle) kept in a table and shown from it until the
 * server answers; a post opens its replies under it, shown with MyQuestionDiscussAdapter. Back
 * from the replies returns to the posts. Extra: "title".
 */
public abstract class PostListActivity extends BaseActivity {

	/**
	 * Read in onCreate, so subclasses can use userCode and token in their requests, which the base
	 * class only makes after that point.
	 */
	protected String userCode;
	protected String token;
	/**
	 * A quarter of the screen width, passed to the reply adapter; for example, a 1080 px wide
	 * screen gives 270.
	 */
	protected int itemWidth;
	private String title;
	private ListView listView;
	private TextView tvTitle;
	private TextView tvEmpty;
	private View header;
	/**
	 * Shared with PostAdapter; it is always changed in place and then followed by
	 * notifyDataSetChanged.
	 */
	private List<StudyForumModel> posts = new ArrayList<StudyForumModel>();
	private PostAdapter postAdapter = new PostAdapter();
	private MyQuestionDiscussAdapter replyAdapter;
	private final int emptyText;
	private final int defaultTitle;

	/**
	 * @param emptyText shown when there are no posts
	 * @param defaultTitle the title without a "title" extra, 0 for none
	 */
	protected PostListActivity(int emptyText, int defaultTitle) {
		this.emptyText = emptyText;
		this.defaultTitle = defaultTitle;
	}

	/** The kept posts, added to list. */
	protected abstract void queryKept(List<StudyForumModel> list);

	/** Keeps list in place of the kept posts. */
	protected abstract void keep(List<StudyForumModel> list);

	protected abstract void requestPosts(GetInterFace net, HttpGetNetData.HttpGetInterFace callback);

	/** The posts of the server's answer; null when it is not a list. */
	protected abstract List<StudyForumModel> parsePosts(String result);

	protected abstract void requestReplies(GetInterFace net, StudyForumModel post,
			HttpGetNetData.HttpGetInterFace callback);

	protected abstract List<MyQuestionDiscuss> parseReplies(String result);

	protected abstract void bindPost(View row, StudyForumModel post);

	/** The title shown over a post's replies; null keeps the page title. */
	protected abstract String replyTitle(StudyForumModel post);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modules_list);
		title = getIntent().getStringExtra("title");
		// The extra wins. With no extra and a default of 0, the title stays null and the title
		// view is given null.
		if (title == null && defaultTitle != 0) {
			title = getString(defaultTitle);
		}
		userCode = PreferencesUtils.getSharePreStr(this, "USER_NAME");
		token = PreferencesUtils.getSharePreStr(this, "EncodeStr");
		itemWidth = getResources().getDisplayMetrics().widthPixels / 4;
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(title);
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
				// Clicks are ignored in reply mode, where positions point at the header and the
				// replies, not at posts.
				if (header == null) {
					showReplies(posts.get(position));
				}
			}
		});
		// Kept rows show before the network answer; the empty text is first set only when that
		// answer arrives.
		queryKept(posts);
		postAdapter.notifyDataSetChanged();
		requestPosts(net(), new Callback() {
			@Override
			public void onResult(String result) {
				showPosts(result);
			}
		});
	}

	private GetInterFace net() {
		return ((MyApplication) getApplication()).getNetInterFace();
	}

	private void showPosts(String result) {
		List<StudyForumModel> list = parsePosts(result);
		// A null result keeps both the shown posts and the kept table as they were.
		if (list == null) {
			PreferencesUtils.showMsg(this, getString(R.string.modules_failed));
		} else {
			keep(list);
			posts.clear();
			posts.addAll(list);
		}
		postAdapter.notifyDataSetChanged();
		// In reply mode the empty text stays hidden; back() works it out again on return.
		if (header == null) {
			tvEmpty.setText(emptyText);
			tvEmpty.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/** Shows the post on top and its replies under it. */
	private void showReplies(StudyForumModel post) {
		// The list is given as the parent only for layout parameters and the view is not attached
		// here; addHeaderView attaches it.
		header = getLayoutInflater().inflate(R.layout.modules_post_item, listView, false);
		bindPost(header, post);
		// A null reply title keeps the current page title.
		if (replyTitle(post) != null) {
			tvTitle.setText(replyTitle(post));
		}
		tvEmpty.setVisibility(View.GONE);
		// Cleared first, so the replies of a previously opened post don't show while the new ones
		// load.
		replyAdapter.setList(new ArrayList<MyQuestionDiscuss>());
		// The header is added before setAdapter, which older ListView versions require; passing
		// false makes the header not selectable.
		listView.addHeaderView(header, null, false);
		listView.setAdapter(replyAdapter);
		requestReplies(net(), post, new Callback() {
			@Override
			public void onResult(String result) {
				// An answer that arrives after back() has left reply mode is dropped.
				if (header != null) {
					replyAdapter.setList(parseReplies(result));
					replyAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/** A reply of the server's reply lists (questions and the unit circle answer alike). */
	protected static MyQuestionDiscuss parseDiscuss(JSONObject row) {
		MyQuestionDiscuss d = new MyQuestionDiscuss();
		d.setUser_name(PreferencesUtils.isNull(row, "user_name"));
		d.setHead_imgurl(PreferencesUtils.isNull(row, "headphoto"));
		d.setReply_content(PreferencesUtils.isNull(row, "reply_content"));
		d.setResourcetype(PreferencesUtils.isNull(row, "resourcetype"));
		d.setReply_time_long(row.optLong("reply_time_long", 0L));
		d.setCur_time_long(row.optLong("cur_time_long", 0L));
		// For example, "a.jpg,b.jpg" gives two urls, and "" gives none.
		d.setPicUrlsList(split(PreferencesUtils.isNull(row, "imgcontent")));
		return d;
	}

	/** The urls of a ","-joined list; none for "". */
	protected static ArrayList<String> split(String joined) {
		ArrayList<String> list = new ArrayList<String>();
		if (joined.length() > 0) {
			// String.split drops trailing empty parts but keeps leading ones: "a," gives ["a"],
			// while ",a" gives ["", "a"].
			list.addAll(Arrays.asList(joined.split(",")));
		}
		return list;
	}

	/** From the replies back to the posts; from the posts, closes. */
	private void back() {
		if (header == null) {
			finish();
			return;
		}
		// The header is removed and the flag cleared before the post adapter is restored; the
		// posts themselves are not reloaded.
		listView.removeHeaderView(header);
		header = null;
		listView.setAdapter(postAdapter);
		tvTitle.setText(title);
		tvEmpty.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In reply mode the back key returns to the posts; in post mode it keeps its default
		// behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK && header != null) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Supplies an empty onStart so each request callback only has to implement onResult.
	 */
	private abstract static class Callback implements HttpGetNetData.HttpGetInterFace {
		@Override
		public void onStart() {
		}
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
			// Recycled row views are filled again completely by bindPost.
			bindPost(convertView, posts.get(position));
			return convertView;
		}
	}
}
