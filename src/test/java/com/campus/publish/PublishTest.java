/*
 * Exercises the publish module: list paging, composing text and picture posts, praise and
 * comments, deletion by the author, search, and several operator edge cases. Each is checked
 * against the server's publish_posts table. Most tests start from openList, which logs in, opens
 * mpublish and waits for the first ten rows. composer and details then follow the intents the list
 * records and start the next activity through Session. A post stores its body as Base64-encoded
 * JSON in its data field, which decode reads back.
 */
package com.campus.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;
import com.mx.dj.bagui.activity.CameraActivity;
import com.mx.dj.bagui.activity.MainTabActivity;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.Json;

/** Issue 10's publish jobs: the mpublish module from the home grid, against the portal stand-in (12 seeded posts). */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

	@Rule
	public PortalRule portal = new PortalRule();

	@Test
	public void listShowsNewestPageThenNextPage() throws Exception {
		PublishListActivity list = openList();
		assertEquals("党课：乡村振兴政策解读。", text(row(list, 0), R.id.title));
		View footer = (View) list.findViewById(R.id.tv_addmore).getParent();
		// The footer is the load-more row: it stays visible while more pages remain and becomes
		// GONE once the second page fills all twelve rows.
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		portal.waitUntil(() -> count(list) == 12);
		assertEquals("关于召开本季度支部党员大会的通知：请全体党员于周五下午三点到村委会议室参加。", text(row(list, 11), R.id.title));
		assertEquals(View.GONE, footer.getVisibility());
	}

	@Test
	public void emptyPostIsRefusedAndTextPostIsListed() throws Exception {
		PublishListActivity list = openList();
		PublishIssueActivity issue = composer(list);
		assertEquals("发布", text(issue.getWindow().getDecorView(), R.id.content_info));
		issue.findViewById(R.id.textview_firt).performClick();
		// An empty send is refused locally with a toast; settle then confirms that no post reached
		// the table, which still holds 14 rows.
		assertEquals("发送内容不能为空！", ShadowToast.getTextOfLatestToast());
		portal.settle();
		assertEquals(14, posts().size());

		send(issue, "本周六上午开展志愿服务活动");
		// The new post is appended at index 14, after the existing rows.
		Map<String, Object> post = posts().get(14);
		assertEquals("zhangsan", post.get("user"));
		assertEquals("450102001", post.get("orgid"));
		assertEquals("本周六上午开展志愿服务活动", post.get("title"));
		// The text is stored both in the title column and inside the decoded body under
		// textcontent.
		assertEquals("本周六上午开展志愿服务活动", decode(post).get("textcontent"));

		// Returning result code 1 makes the list reload, so the count grows from 10 to 11 and the
		// new post is row 0.
		shadowOf(list).receiveResult(issue.getIntent(), 1, new Intent());
		portal.waitUntil(() -> count(list) == 11);
		assertEquals("本周六上午开展志愿服务活动", text(row(list, 0), R.id.title));
	}

	@Test
	public void postWithCameraPictureUploadsIt() throws Exception {
		PublishListActivity list = openList();
		PublishIssueActivity issue = composer(list);
		issue.findViewById(R.id.pic1).performClick();
		// The dialog's btn_text choice starts the camera for a result with id friendcircle, which
		// names the folder the picture is saved in.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_text).performClick();
		Intent toCamera = shadowOf(issue).getNextStartedActivityForResult().intent;
		assertEquals("friendcircle", toCamera.getStringExtra("id"));

		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture result carries a bitmap under data; CameraActivity writes it to a .jpg file
		// and finishes with that path.
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		assertTrue(camera.isFinishing());
		String path = shadowOf(camera).getResultIntent().getStringExtra("path");
		assertTrue(path, path.endsWith(".jpg") && path.contains("/friendcircle/") && new java.io.File(path).length() > 0);

		// Passing the camera's result back to the composer adds the picture and reveals the next
		// slot, pic2.
		shadowOf(issue).receiveResult(toCamera, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
		assertEquals(View.VISIBLE, issue.findViewById(R.id.pic2).getVisibility());
		send(issue, "河道清理现场");

		Map<String, Object> post = posts().get(14);
		// A post with a picture is stored with resourcetype 4, and imgcontent in its body points
		// at the uploaded file.
		assertEquals("4", Json.str(post, "resourcetype"));
		String url = Json.str(decode(post), "imgcontent");
		assertTrue(url, url.startsWith("http://msg.portal.example:5236/api/file/"));
		// Downloading the uploaded file and comparing byte lengths shows that the whole picture
		// was sent.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		assertEquals(new java.io.File(path).length(), c.getInputStream().readAllBytes().length);
	}

	@Test
	public void openPraiseAndComment() throws Exception {
		PublishListActivity list = openList();
		PublishDetailsInfo details = details(list, 0);
		View head = details.getWindow().getDecorView();
		assertEquals("党课：乡村振兴政策解读。", text(head, R.id.tv_content));
		assertEquals("王五", text(head, R.id.tv_name));
		// Row 0 belongs to another author, so its delete control is hidden.
		assertEquals(View.GONE, head.findViewById(R.id.tv_delete).getVisibility());

		head.findViewById(R.id.btn_Praise).performClick();
		// praiseStatus reads the details screen's PublishModel by reflection, because its switch
		// to 1 is the sign that the praise answer arrived.
		portal.waitUntil(() -> "1".equals(praiseStatus(details)));
		assertEquals("1赞", text(head, R.id.tv_praise_num));
		assertEquals(R.drawable.btn_praise_has,
				shadowOf(head.findViewById(R.id.btn_Praise).getBackground()).getCreatedFromResId());
		// Row 0 of the list matches index 11 of the table, and that post's praised list now holds
		// the user's code.
		assertTrue(Json.list(posts().get(11).get("praised")).contains("zhangsan"));
		head.findViewById(R.id.btn_Praise).performClick();
		assertEquals("您已赞，不可重复点赞", ShadowToast.getTextOfLatestToast());

		details.findViewById(R.id.textview_firt).performClick();
		// The comment composer is the same PublishIssueActivity, titled 评论 by the intent it
		// receives.
		Intent toComment = shadowOf(details).getNextStartedActivityForResult().intent;
		PublishIssueActivity comment = Session.start(PublishIssueActivity.class, toComment);
		assertEquals("评论", text(comment.getWindow().getDecorView(), R.id.content_info));
		send(comment, "按时参加");
		// Returning code 1 makes the details screen reload its comments and the comment count in
		// its header.
		shadowOf(details).receiveResult(toComment, 1, new Intent());
		ListView discuss = (ListView) details.findViewById(R.id.friends_list);
		portal.waitUntil(() -> wrapped(discuss).getCount() == 1);
		assertEquals("按时参加", text(wrapped(discuss).getView(0, null, discuss), R.id.tv_content));
		assertEquals("张三", text(wrapped(discuss).getView(0, null, discuss), R.id.tv_name));
		assertEquals("1评论", text(head, R.id.tv_discuss_num));
	}

	@Test
	public void authorDeletesOwnPost() throws Exception {
		PublishListActivity list = openList();
		// Row 2 is the logged-in user's own post, so its delete control is shown.
		PublishDetailsInfo details = details(list, 2);
		TextView delete = (TextView) details.findViewById(R.id.tv_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Confirming in the dialog sends the delete; the details screen finishes, the list reloads
		// to nine rows, and no post with id 10 is left in the table.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		portal.waitUntil(details::isFinishing);
		portal.waitUntil(() -> count(list) == 9);
		assertEquals("组织生活会通知：开展批评与自我批评。", text(row(list, 2), R.id.title));
		for (Map<String, Object> p : posts()) {
			assertFalse("10".equals(Json.str(p, "id")));
		}
	}

	@Test
	public void searchFindsPostsByText() throws Exception {
		PublishListActivity list = openList();
		list.findViewById(R.id.right_btn).performClick();
		PublishSearchActivity search = Session.start(PublishSearchActivity.class,
				shadowOf(list).getNextStartedActivity());
		((EditText) search.findViewById(R.id.content)).setText("党课");
		TextView button = (TextView) search.findViewById(R.id.cancle);
		assertEquals("搜索", button.getText().toString());
		// Only the two posts containing 党课 are expected, newest first.
		button.performClick();
		ListView result = (ListView) search.findViewById(R.id.listview);
		portal.waitUntil(() -> wrapped(result).getCount() == 2);
		assertEquals("党课：乡村振兴政策解读。", text(wrapped(result).getView(0, null, result), R.id.title));
		assertEquals("党课预告：下周二由支部书记讲授《坚定理想信念》专题党课。",
				text(wrapped(result).getView(1, null, result), R.id.title));

		((EditText) search.findViewById(R.id.content)).setText("没有这样的帖子");
		button.performClick();
		portal.waitUntil(() -> wrapped(result).getCount() == 0);
	}

	@Test
	public void composerShowsExpertRowAndAnswersASendWithoutSource() throws Exception {
		// When started with flagFrom set to ReservationExpert, the composer shows its expert-type
		// row.
		PublishIssueActivity booking = Session.start(PublishIssueActivity.class,
				new Intent().putExtra("flagFrom", "ReservationExpert"));
		assertEquals(View.VISIBLE, booking.findViewById(R.id.rl_expert_type).getVisibility());

		// An intent without extras gives the composer no source to post to: the send fails, the
		// button becomes clickable again so the user can retry, and a failure toast is shown.
		PublishIssueActivity plain = Session.start(PublishIssueActivity.class, new Intent());
		((EditText) plain.findViewById(R.id.textcontent)).setText("本周六开会");
		View send = plain.findViewById(R.id.textview_firt);
		send.performClick();
		portal.settle();
		assertTrue(send.isClickable());
		assertEquals("数据提交失败，请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverListWithUnreadableSubclassesFails() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		// A classify whose subClassifys holds a plain string instead of a list cannot be read, so
		// getServerList reports onFailure and no success.
		portal.server().table("webview_classifys").add(Json.obj("bookCode", "nyfl", "classifyId", "1009",
				"classifyName", "其他", "subClassifys", "无"));
		final List<String> answers = new java.util.ArrayList<String>();
		new PublishOperator(tabs, new com.mx.torvazo.Interceptor.AsyEvent() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(Object object) {
				answers.add("success");
			}

			@Override
			public void onFailure(Object object) {
				answers.add("failure");
			}
		}, (com.campus.application.MyApplication) tabs.getApplication()).getServerList(
				new java.util.ArrayList<com.mx.torvazo.model.ServerSubscriptionItem>(),
				new java.util.ArrayList<com.mx.torvazo.model.ServerSubscriptionItem>());
		portal.waitUntil(() -> !answers.isEmpty());
		assertEquals("[failure]", answers.toString());
	}

	@Test
	public void userWithoutUnitIsStopped() throws Exception {
		MainTabActivity tabs = Session.login(portal, "lisi", "123456");
		// A user without an organisation cannot open mpublish: openModule returns null and a toast
		// asks for the profile to be completed.
		assertNull(Session.openModule(tabs, "mpublish"));
		assertEquals("没有所属单位，请完善个人信息！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orgMapButtonOpensTheOrganisationsPosts() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		// OrgData carries the code and name that the org map would supply; clicking btn_enter on a
		// standalone OrgAdapter row starts that organisation's post list from tabs.
		com.campus.orgmap.OrgData org = new com.campus.orgmap.OrgData();
		org.code = "450102001";
		org.name = "第一党支部";
		java.util.ArrayList<com.campus.orgmap.OrgData> orgs = new java.util.ArrayList<com.campus.orgmap.OrgData>();
		orgs.add(org);
		new com.campus.orgmap.OrgAdapter(tabs, orgs).getView(0, null, null).findViewById(R.id.btn_enter).performClick();
		PublishListActivity list = Session.start(PublishListActivity.class, shadowOf(tabs).getNextStartedActivity());
		// The organisation view lists only that organisation's two posts and hides the page tabs
		// and the compose button.
		portal.waitUntil(() -> count(list) == 2);
		assertEquals("支部荣誉：2023年度先进基层党组织。", text(row(list, 0), R.id.title));
		assertEquals(View.GONE, list.findViewById(R.id.mypagetabs).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.right_second_btn).getVisibility());
	}

	@Test
	public void operatorsAndUploadAnswerOnTheMainThread() throws Exception {
		// Collects the thread of each callback from a praise, a mail deletion and an upload of a
		// missing file; the missing file must still report, even if by failure.
		final List<Thread> threads = new java.util.ArrayList<Thread>();
		com.mx.torvazo.Interceptor.AsyEvent event = new com.mx.torvazo.Interceptor.AsyEvent() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(Object object) {
				threads.add(Thread.currentThread());
			}

			@Override
			public void onFailure(Object object) {
				threads.add(Thread.currentThread());
			}
		};
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		new PublishOperator(a, event).asyExcuePraise("1", "");
		new com.campus.mailbox.MailOperator(a, event).asyExcueDel("1", "");
		new com.mx.torvazo.asynctask.UploadFile(a, event).asyUploadImg("/no/such/picture.jpg");
		portal.waitUntil(() -> threads.size() == 3);
		for (Thread t : threads) {
			// Every callback, whether success or failure, must run on the main looper's thread,
			// because Android allows views to be touched only there.
			assertEquals(android.os.Looper.getMainLooper().getThread(), t);
		}
	}

	// ---- helpers

	private PublishListActivity openList() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		PublishListActivity list = Session.start(PublishListActivity.class, Session.openModule(tabs, "mpublish"));
		// Waits for the first page of ten rows; tests then index rows 0 to 9.
		portal.waitUntil(() -> count(list) == 10);
		return list;
	}

	private PublishIssueActivity composer(PublishListActivity list) {
		View add = list.findViewById(R.id.right_second_btn);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		// The add button starts the composer for a result, and that intent is kept so results can
		// later be returned to the list.
		return Session.start(PublishIssueActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
	}

	private void send(Activity issue, String text) throws Exception {
		((EditText) issue.findViewById(R.id.textcontent)).setText(text);
		issue.findViewById(R.id.textview_firt).performClick();
		// The composer finishes with result code 1 once the server accepts the post; callers pass
		// that code back to refresh their lists.
		portal.waitUntil(issue::isFinishing);
		assertEquals(1, shadowOf(issue).getResultCode());
	}

	private PublishDetailsInfo details(PublishListActivity list, int position) {
		row(list, position).performClick();
		return Session.start(PublishDetailsInfo.class, shadowOf(list).getNextStartedActivity());
	}

	private static String praiseStatus(PublishDetailsInfo details) throws Exception {
		// friend is a private field read by reflection, so renaming it in PublishDetailsInfo
		// breaks this helper.
		java.lang.reflect.Field f = PublishDetailsInfo.class.getDeclaredField("friend");
		f.setAccessible(true);
		return ((PublishModel) f.get(details)).getPraiseStatus();
	}

	private List<Map<String, Object>> posts() {
		return portal.server().table("publish_posts");
	}

	private static Map<String, Object> decode(Map<String, Object> post) {
		// The data field holds Base64 of UTF-8 JSON; decoding it exposes body keys such as
		// textcontent and imgcontent.
		return Json.map(Json.parse(new String(Base64.getDecoder().decode(Json.str(post, "data")),
				StandardCharsets.UTF_8)));
	}

	private static BaseAdapter wrapped(ListView lv) {
		// Assumes the list has headers or footers, so that getAdapter returns a
		// HeaderViewListAdapter; otherwise the cast fails.
		return (BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static int count(Activity a) {
		// Counts post rows only, leaving out the footer row.
		return wrapped((ListView) a.findViewById(R.id.friends_list)).getCount();
	}

	private static View row(Activity a, int position) {
		ListView lv = (ListView) a.findViewById(R.id.friends_list);
		return wrapped(lv).getView(position, null, lv);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
