/*
 * Fills in the hooks of PostListActivity for the unit circle. Cached posts are read and written
 * through the FriendCircleTable, and the first page is requested and parsed with parseCircle. A
 * post's replies are requested by its circle id and parsed row by row with parseDiscuss, and
 * bindPost fills one list row. parseCircle is static and package-visible so ClazzAlbumActivity can
 * reuse it.
 */
package com.mx.torvazo.clazzcircle.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.conmon.GetInterFace;
import com.campus.conmon.HttpGetNetData;
import com.mx.dj.bagui.activity.PostListActivity;
import com.mx.torvazo.adapter.MyGridViewAdapter;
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
 * 单位圈: the posts of my unit (GetInterFace.loadCircleList), kept in ClazzCircleTable; a post opens
 * its replies (GetInterFace.loadCircleDiscussList).
 * <p>
 * Answer {"ret":"true","lists":[{circle_id, create_user_account, create_user_name, headphoto,
 * content, imgcontent (urls joined by ","), reply_num, create_time_long, cur_time_long}]}; replies
 * as PostListActivity.parseDiscuss reads them.
 */
public class ClazzCircleActivity extends PostListActivity {

	/**
	 * Head pictures show head_boy while loading, for an empty url and on failure, and are cached
	 * in memory and on disc.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.head_boy)
			.showImageForEmptyUri(R.drawable.head_boy).showImageOnFail(R.drawable.head_boy).cacheInMemory(true)
			.cacheOnDisc(true).build();

	public ClazzCircleActivity() {
		// Passes the empty-list text and the title resources to PostListActivity.
		super(R.string.modules_no_posts, R.string.modules_circle_title);
	}

	@Override
	protected void queryKept(List<StudyForumModel> list) {
		// Fills the given list in place from the table rather than returning a new one.
		DBManager.Instance(this).getFriendCircleTable().queryCircles(list);
	}

	@Override
	protected void keep(List<StudyForumModel> list) {
		DBManager.Instance(this).getFriendCircleTable().replaceCircles(list);
	}

	@Override
	protected void requestPosts(GetInterFace net, HttpGetNetData.HttpGetInterFace callback) {
		// Asks for a first page of 20 with an empty creator argument, where ClazzAlbumActivity
		// passes my account to get only my posts.
		net.loadCircleList("new", "", "20", "0", "", userCode, token, callback);
	}

	@Override
	protected List<StudyForumModel> parsePosts(String result) {
		return parseCircle(result);
	}

	/** The posts of a circleList answer; null when the answer is not a list. */
	static List<StudyForumModel> parseCircle(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// Any ret other than "true", a missing lists array or one malformed row returns null,
			// which discards the whole page.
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
				p.setImgcontentList(split(PreferencesUtils.isNull(row, "imgcontent")));
				// Absent numbers become 0; the two times later feed Utils.getInterval in bindPost.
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

	@Override
	protected void requestReplies(GetInterFace net, StudyForumModel post, HttpGetNetData.HttpGetInterFace callback) {
		// Asks for the first 50 replies of the post, keyed by the circle id that parseCircle
		// stored.
		net.loadCircleDiscussList("new", "", "50", post.getCircleId(), userCode, token, callback);
	}

	@Override
	protected List<MyQuestionDiscuss> parseReplies(String result) {
		List<MyQuestionDiscuss> replies = new ArrayList<MyQuestionDiscuss>();
		try {
			// On any parse error a message is shown and the replies read so far are returned, so
			// the result is never null.
			JSONArray lists = new JSONObject(result).getJSONArray("lists");
			for (int i = 0; i < lists.length(); i++) {
				replies.add(parseDiscuss(lists.getJSONObject(i)));
			}
		} catch (Exception e) {
			PreferencesUtils.showMsg(this, getString(R.string.modules_failed));
		}
		return replies;
	}

	@Override
	protected String replyTitle(StudyForumModel post) {
		return null;
	}

	@Override
	protected void bindPost(View row, StudyForumModel p) {
		ImageLoader.getInstance().displayImage(p.getHeadphotoUrl(), (ImageView) row.findViewById(R.id.iv_head), options);
		((TextView) row.findViewById(R.id.tv_name)).setText(p.getCreateUserName());
		((TextView) row.findViewById(R.id.tv_time)).setText(Utils.getInterval(p.getCreateTimeLong(),
				p.getCur_time_long()));
		((TextView) row.findViewById(R.id.tv_content)).setText(p.getContent());
		MyGridView grid = (MyGridView) row.findViewById(R.id.gv_img);
		// The grid is hidden for text-only posts but still gets an adapter, so the row's grid
		// always reflects this post's list.
		grid.setVisibility(p.getImgcontentList().isEmpty() ? View.GONE : View.VISIBLE);
		grid.setAdapter(new MyGridViewAdapter(this, p.getImgcontentList(), itemWidth));
		((TextView) row.findViewById(R.id.tv_reply_count)).setText(getString(R.string.modules_replies,
				p.getReplyCount()));
	}
}
