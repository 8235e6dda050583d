/*
 * Exercises the forum module's screens against the server held by PortalRule: the list, the
 * composer, the details with replies, search, the question-type picker and the reconnect resync.
 * openForum logs in, starts StudyForumListActivity and waits for the first ten posts, so every
 * test begins from a loaded first page held in the list field. Screens the list starts are taken
 * from Robolectric's record of started activities and launched with Session.start. Their results
 * are handed back with receiveResult, the way the system would on return. Assertions read posts
 * through the wrapped StudyForumAdapter and check the server's side through serverPost.
 */
package com.mx.torvazo.studyforum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;
import com.mx.dj.bagui.activity.MainTabActivity;
import com.mx.torvazo.view.RTPullListView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import portal.Json;

/**
 * Issue 9's jobs: zhangsan logs in and opens the "discuss" module (学习论坛, modelcode "forum"); the
 * stand-in holds 12 seeded posts (data/forum_posts.json, ids 1..12, 12 and 9 by zhangsan).
 */
@RunWith(RobolectricTestRunner.class)
public class StudyForumTest {

	/**
	 * A new rule for each test method means posts, likes and deletions made by one test are gone
	 * in the next.
	 */
	@Rule
	public PortalRule portal = new PortalRule();

	/**
	 * Set before every test by openForum. The helpers read rows and started intents from it.
	 */
	private StudyForumListActivity list;

	@Before
	public void openForum() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		list = Session.start(StudyForumListActivity.class, Session.openModule(tabs, "discuss"));
		// Ten is one page. With twelve seeded posts, a second page of two remains for the "more"
		// footer.
		portal.waitUntil(() -> posts(list).getCount() == 10);
	}

	@Test
	public void listPagesAndRefreshes() throws Exception {
		assertEquals("学习论坛", text(list, R.id.content_info));
		// Posts come newest first by id, so the first page runs from 12 down to 3.
		assertEquals("12", post(list, 0).getProb_id());
		assertEquals("3", post(list, 9).getProb_id());

		// footer returns the last adapter view, which is the "more" row below the posts.
		footer(list).performClick(); // 更多
		portal.waitUntil(() -> posts(list).getCount() == 12);
		assertEquals("1", post(list, 11).getProb_id());

		// somebody posts meanwhile; a pull on the list fetches it
		portal.server().table("forum_posts").add(Json.obj("prob_id", 13, "modelcode", "forum",
				"create_user_account", "lisi", "create_time_long", System.currentTimeMillis(),
				"resource_type", 1, "textcontent", "新来的问题"));
		((ListView) list.findViewById(R.id.friends_list)).setSelection(0); // back to the top,
		portal.settle();
		pull((RTPullListView) list.findViewById(R.id.refresh_view)); // then pull it down
		portal.waitUntil(() -> posts(list).getCount() == 13);
		// The new post heads the list. The check on the creator's name shows the row shows a
		// display name from the server rather than the account stored with the post.
		assertEquals("新来的问题", post(list, 0).getContent());
		assertEquals("李四", post(list, 0).getCreateUserName());
	}

	@Test
	public void postQuestionWithPicture() throws Exception {
		StudyForumIssueActivity issue = openComposer();
		((EditText) issue.findViewById(R.id.textcontent)).setText("这块田的叶子发黄了");
		// The tile opens a chooser dialog, and btn_text in it starts the camera activity.
		issue.findViewById(R.id.pic1).performClick(); // the "+" tile → 拍照 / 相册
		clickInDialog(R.id.btn_text);
		Intent camera = shadowOf(issue).getNextStartedActivity();
		assertEquals("com.mx.dj.bagui.activity.CameraActivity", camera.getComponent().getClassName());
		// A real 4×4 PNG is written with the JVM's ImageIO, so the composer gets back a readable
		// file under the camera's "path" extra.
		java.io.File png = java.io.File.createTempFile("leaf", ".png");
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(4, 4,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(img, "png", png);
		shadowOf(issue).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", png.getPath()));
		send(issue);

		// Returning result code 1 to the list for the composer's intent makes it reload, and the
		// rows grow from 10 to 11. An image address starting with http shows the picture was
		// uploaded, not kept as a local path.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), 1, new Intent());
		portal.waitUntil(() -> posts(list).getCount() == 11);
		StudyForumModel mine = post(list, 0);
		assertEquals("这块田的叶子发黄了", mine.getContent());
		assertEquals(4, mine.getResourceType());
		assertEquals(1, mine.getImgcontentList().size());
		assertTrue(mine.getImgcontentList().get(0).startsWith("http"));
	}

	@Test
	public void openPostReplyAndSeeReply() throws Exception {
		StudyForumDetailsInfo details = openDetails(0); // post 12, two seeded replies
		ListView replies = (ListView) details.findViewById(R.id.friends_list);
		// The count is header plus two replies plus footer, so the first reply sits at position 1.
		portal.waitUntil(() -> replies.getAdapter().getCount() == 2 + 2); // header + 2 replies + footer
		assertEquals("预备党员转正需要提交哪些材料？",
				((TextView) replies.getAdapter().getView(0, null, replies).findViewById(R.id.tv_content)).getText()
						.toString());

		details.findViewById(R.id.textview_firt).performClick(); // 回复
		Intent reply = shadowOf(details).getNextStartedActivity();
		// The reply intent carries the post's id under probid.
		assertEquals("12", reply.getStringExtra("probid"));
		StudyForumIssueActivity issue = Session.start(StudyForumIssueActivity.class, reply);
		assertEquals("回复", text(issue, R.id.content_info));
		((EditText) issue.findViewById(R.id.textcontent)).setText("还要写思想汇报。");
		send(issue);

		// Result code 1 makes the details reload. The new reply is at position 1, right after the
		// header, and the counter reads 3.
		shadowOf(details).receiveResult(reply, 1, new Intent());
		portal.waitUntil(() -> replies.getAdapter().getCount() == 3 + 2);
		View first = replies.getAdapter().getView(1, null, replies);
		assertEquals("还要写思想汇报。", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("张三", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("3回复", text(details, R.id.tv_discuss_num));
	}

	@Test
	public void likePost() throws Exception {
		row(list, 2).findViewById(R.id.btn_Praise).performClick(); // post 10, nobody liked it yet
		// The status turns to "1" only after the server answers. The server's likes list then
		// holds exactly the one account.
		portal.waitUntil(() -> "1".equals(post(list, 2).getPraiseStatus()));
		assertEquals(1, post(list, 2).getPariseCount());
		assertEquals("[zhangsan]", serverPost(10).get("likes").toString());
		assertEquals("1赞", ((TextView) row(list, 2).findViewById(R.id.tv_praise_num)).getText().toString());

		// There is no wait before this check, so a second like is refused with a toast at once.
		row(list, 2).findViewById(R.id.btn_Praise).performClick(); // once only
		assertEquals("您已赞，不可重复点赞", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteOwnPost() throws Exception {
		// The delete control shows only on the user's own posts, and row 1 belongs to someone
		// else.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_delete).getVisibility()); // wangwu's
		View mine = row(list, 0); // post 12 by zhangsan
		assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_delete).getVisibility());
		mine.findViewById(R.id.tv_delete).performClick();
		// Deletion runs only after btn_ok is pressed in the confirm dialog. Afterwards the list
		// drops to 9 rows and the server no longer has post 12.
		clickInDialog(R.id.btn_ok);
		portal.waitUntil(() -> posts(list).getCount() == 9);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("11", post(list, 0).getProb_id());
		assertEquals(null, serverPost(12));
	}

	@Test
	public void searchByText() throws Exception {
		// right_btn opens the search screen, which is then started from the recorded intent.
		list.findViewById(R.id.right_btn).performClick();
		StudyForumSearchActivity search = Session.start(StudyForumSearchActivity.class,
				shadowOf(list).getNextStartedActivity());
		((EditText) search.findViewById(R.id.content)).setText("党员");
		// Once text is typed, the view named cancle reads "搜索" and acts as the search button.
		assertEquals("搜索", text(search, R.id.cancle));
		search.findViewById(R.id.cancle).performClick();
		ListView results = (ListView) search.findViewById(R.id.listview);
		portal.waitUntil(() -> results.getAdapter().getCount() == 3 + 1); // 3 posts + footer
		for (int i = 0; i < 3; i++) {
			assertTrue(((StudyForumModel) results.getAdapter().getItem(i)).getContent().contains("党员"));
		}
		assertEquals("12", ((StudyForumModel) results.getAdapter().getItem(0)).getProb_id());

		// another word that nothing matches: the last search's results go
		((EditText) search.findViewById(R.id.content)).setText("没有这个词");
		search.findViewById(R.id.cancle).performClick();
		// A search with no matches leaves no rows to wait on, so the test waits for the second
		// search request and then settles.
		portal.waitUntil(() -> portal.count("/problemSearchList_d.action") == 2);
		portal.settle();
		// Only the footer remains, so the earlier three results were cleared rather than kept.
		assertEquals(0 + 1, results.getAdapter().getCount());
	}

	/** The search of one's bookings shows the type and expert before the text, as styled text. */
	@Test
	public void bookingSearchShowsTheExpertAsText() throws Exception {
		// Adds a booking to modules_appointments. The "from" extra set to ReservationExpert makes
		// the search screen look through bookings instead of posts.
		portal.server().table("modules_appointments").add(Json.obj("id", 2, "usercode", "zhangsan", "username",
				"张三", "expert_name", "林秀梅", "subname", "畜牧防疫", "textcontent", "猪场该怎么消毒？", "resourcetype", "1",
				"state", "0", "time", "2024-06-01 10:00:00"));
		StudyForumSearchActivity search = Session.start(StudyForumSearchActivity.class,
				new Intent(list, StudyForumSearchActivity.class).putExtra("from", "ReservationExpert"));
		((EditText) search.findViewById(R.id.content)).setText("消毒");
		search.findViewById(R.id.cancle).performClick();
		ListView results = (ListView) search.findViewById(R.id.listview);
		portal.waitUntil(() -> results.getAdapter().getCount() == 1 + 1);
		// The row reads the type in brackets, "--", the expert, a newline and then the text. trim
		// drops spaces the styled text adds around it.
		assertEquals("【畜牧防疫】--林秀梅\n猪场该怎么消毒？",
				((TextView) results.getAdapter().getView(0, null, results).findViewById(R.id.tv_content)).getText()
						.toString().trim());
	}

	@Test
	public void chooseQuestionType() throws Exception {
		StudyForumIssueActivity issue = openComposer();
		issue.findViewById(R.id.rl_questionType).performClick();
		Intent choose = shadowOf(issue).getNextStartedActivity();
		StudyForumTypeSearchActivity types = Session.start(StudyForumTypeSearchActivity.class, choose);
		ListView parents = (ListView) types.findViewById(R.id.listview_left);
		ListView children = (ListView) types.findViewById(R.id.listview_right);
		// the agriculture classification (bookCode nyfl, data/webview_classifys.json)
		portal.waitUntil(() -> parents.getAdapter().getCount() == 3); // 全部 + 2 categories
		assertEquals(3, children.getAdapter().getCount()); // of the first one, 种植养殖
		parents.performItemClick(null, 2, 2); // 农机农技
		assertEquals(1, children.getAdapter().getCount());
		children.performItemClick(null, 0, 0); // 农机安全
		// Choosing a child finishes the picker with result code 300 and an intent. Both are handed
		// back to the composer unchanged.
		assertEquals(300, shadowOf(types).getResultCode());
		shadowOf(issue).receiveResult(choose, 300, shadowOf(types).getResultIntent());
		assertEquals("农机农技/农机安全", text(issue, R.id.tv_question_name));

		((EditText) issue.findViewById(R.id.textcontent)).setText("收割机过田埂要注意什么？");
		send(issue);
		// The composer sets result code 1 after a successful send. The new post gets id 13, the
		// next after the seeded ones, and the server stores the child's code as prob_type_id.
		assertEquals(1, shadowOf(issue).getResultCode());
		assertEquals("100201", Json.str(serverPost(13), "prob_type_id"));
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), 1, new Intent());
		portal.waitUntil(() -> posts(list).getCount() == 11);
		assertEquals("农机安全", post(list, 0).getProb_type());
		assertEquals("收割机过田埂要注意什么？", post(list, 0).getContent());
		assertEquals("zhangsan", post(list, 0).getCreateUserAccount());
		// A post without a picture comes back with resource type 1.
		assertEquals(1, post(list, 0).getResourceType());
	}

	@Test
	public void emptyQuestionIsRefused() throws Exception {
		StudyForumIssueActivity issue = openComposer();
		((EditText) issue.findViewById(R.id.textcontent)).setText("   ");
		// Text of only spaces must be refused. The test expects a toast, the screen left open, the
		// send button still clickable and no saveProblem request sent.
		issue.findViewById(R.id.textview_firt).performClick();
		portal.settle();
		assertEquals("发送内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(issue.isFinishing());
		assertTrue(issue.findViewById(R.id.textview_firt).isClickable());
		for (String r : portal.server().requests()) {
			assertFalse(r, r.contains("saveProblem"));
		}
	}

	/** The reconnect resync re-reads the shown window without doubling its rows (slip: studyforum.md 4). */
	@Test
	public void resyncAfterReconnectKeepsOneRowPerPost() throws Exception {
		// Robolectric's ConnectivityManager shadow sets the network state, and each change is
		// broadcast as the system would, first offline and then online.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		list.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		portal.settle();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The count is taken before reconnecting, so the wait below only passes on the resync's
		// own list request.
		int before = portal.count("/problemList_d.action");
		list.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		portal.waitUntil(() -> portal.count("/problemList_d.action") > before); // the resync's own list request, not any other
		portal.settle();
		// settle does not wait for the separate cache thread, so the test sleeps and settles again
		// to run the notice it posts. Ten rows means the resync replaced the shown window rather
		// than adding it twice.
		Thread.sleep(300); // the cache update runs on its own thread, then posts its notice
		portal.settle();
		assertEquals(10, posts(list).getCount());
	}

	// ---- helpers

	private StudyForumIssueActivity openComposer() {
		list.findViewById(R.id.right_second_btn).performClick();
		// peek leaves the intent in the queue. Tests later pop it with getNextStartedActivity to
		// hand the composer's result back to the list.
		Intent add = shadowOf(list).peekNextStartedActivity();
		assertEquals("PhotographActivity", add.getStringExtra("flagFrom"));
		return Session.start(StudyForumIssueActivity.class, add);
	}

	private StudyForumDetailsInfo openDetails(int position) {
		row(list, position).findViewById(R.id.rl_item_root).performClick();
		// getNextStartedActivity pops the intent the row click recorded, so this must follow the
		// click at once.
		return Session.start(StudyForumDetailsInfo.class, shadowOf(list).getNextStartedActivity());
	}

	private void send(StudyForumIssueActivity issue) throws Exception {
		issue.findViewById(R.id.textview_firt).performClick();
		// A send is complete when the composer finishes, so waiting on isFinishing also covers the
		// server call.
		portal.waitUntil(issue::isFinishing);
	}

	private static StudyForumAdapter posts(StudyForumListActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.friends_list);
		ListAdapter adapter = lv.getAdapter();
		return (StudyForumAdapter) ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
	}

	private static StudyForumModel post(StudyForumListActivity a, int i) {
		return (StudyForumModel) posts(a).getItem(i);
	}

	private static View row(StudyForumListActivity a, int i) {
		return posts(a).getView(i, null, (ListView) a.findViewById(R.id.friends_list));
	}

	private static View footer(StudyForumListActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.friends_list);
		// A wrapped adapter lists footers after the items, so the last position is the footer.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private Map<String, Object> serverPost(long id) {
		List<Map<String, Object>> posts = portal.server().table("forum_posts");
		for (Map<String, Object> p : posts) {
			// Both sides are compared as strings, so a numeric or text prob_id matches. When no
			// post matches, the method returns null, which deleteOwnPost relies on.
			if (Json.str(p, "prob_id").equals(String.valueOf(id))) {
				return p;
			}
		}
		return null;
	}

	/** A finger pulls the list down past the header and lets go. */
	private static void pull(RTPullListView v) {
		// All events share one down time. The finger moves from y 10 to 600, past the header,
		// before ACTION_UP releases it to start the refresh.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 60, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** Clicks a button inside the dialog shown last. */
	private static void clickInDialog(int id) {
		// getLatestDialog returns the dialog shown last, so this must follow the click that opened
		// the wanted dialog.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}
}
