/*
 * Tests the mailbox screens: writing a letter with an album picture, how that letter moves between
 * the reply tabs once answered, search, a failed load-more, the expert reservation form and its
 * row format, and deleting one's own letter. Helpers reach list rows through the
 * HeaderViewListAdapter's wrapped adapter, so counts leave out the header and footer views. They
 * also read and change server tables directly to check what was stored. Results between screens
 * are handed over explicitly with receiveResult, because Robolectric does not deliver them by
 * itself.
 */
package com.campus.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;
import com.mx.dj.bagui.activity.MainTabActivity;
import com.mx.torvazo.notify.NotifyPicsAdd;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.Json;

/**
 * Issue 10's mailbox jobs: the mailbox module (my letters) and mailbox_back (replies, tabs 全部/未回复/已回复),
 * against the portal stand-in (seeded letters: zhangsan's 1 and 2, 2 answered; wangwu's 3).
 */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

	@Rule
	public PortalRule portal = new PortalRule();

	@Test
	public void letterWithAlbumPictureIsUnrepliedUntilAReply() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		// The user's mailbox opens with their two seeded letters.
		MailListActivity mine = open(tabs, "mailbox", 2);
		mine.findViewById(R.id.right_second_btn).performClick();
		MailIssueActivity letter = Session.start(MailIssueActivity.class,
				shadowOf(mine).getNextStartedActivityForResult().intent);
		assertEquals("写信", text(letter.getWindow().getDecorView(), R.id.content_info));

		letter.findViewById(R.id.pic1).performClick();
		// The dialog's btn_video option leads to the album picker, which is limited to 9 pictures.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_video).performClick();
		Intent toAlbum = shadowOf(letter).getNextStartedActivityForResult().intent;
		assertEquals(9, toAlbum.getIntExtra("count", 0));
		// The gallery picture must be inserted before the album screen starts, so the album lists
		// it.
		galleryPicture(letter);
		NotifyPicsAdd album = Session.start(NotifyPicsAdd.class, toAlbum);
		GridView grid = (GridView) album.findViewById(R.id.notify_pics_grid);
		grid.performItemClick(null, 1, 1);
		// Selecting grid position 1 makes the done label count 1 of 9.
		assertEquals("完成(1/9)", text(album.getWindow().getDecorView(), R.id.notify_pics_done));
		album.findViewById(R.id.notify_pics_done).performClick();
		assertTrue(album.isFinishing());
		// The next picture slot appears once a picture has been added.
		assertEquals(View.VISIBLE, letter.findViewById(R.id.pic2).getVisibility());

		send(letter, "建议村里开通宽带网络");
		// The new letter is stored as the fourth row, after the three seeded ones.
		Map<String, Object> saved = mails().get(3);
		assertEquals("4", Json.str(saved, "resourcetype"));
		// The row's data field is Base64-encoded JSON, and imgcontent holds the uploaded file's
		// address.
		assertTrue(Json.str(decode(saved), "imgcontent").startsWith("http://msg.portal.example:5236/api/file/"));
		// Hands back result code 1, the code send checks for, which makes the list reload with the
		// new letter on top.
		shadowOf(mine).receiveResult(letter.getIntent(), 1, new Intent());
		portal.waitUntil(() -> count(mine) == 3);
		assertEquals("建议村里开通宽带网络", text(row(mine, 0), R.id.tv_content));

		// The reply module opens with 4 rows: three seeded letters plus the new one.
		MailListActivity replies = open(tabs, "mailbox_back", 4);
		// Tab 1 holds the unreplied letters: the new one and two others.
		tab(replies, 1).performClick();
		portal.waitUntil(() -> count(replies) == 3);
		assertEquals("建议村里开通宽带网络", text(row(replies, 0), R.id.tv_content));

		row(replies, 0).findViewById(R.id.rl_item_root).performClick();
		MailDetailsInfo details = Session.start(MailDetailsInfo.class, shadowOf(replies).getNextStartedActivity());
		TextView replyButton = (TextView) details.findViewById(R.id.textview_firt);
		assertEquals("回复", replyButton.getText().toString());
		replyButton.performClick();
		MailIssueActivity answer = Session.start(MailIssueActivity.class,
				shadowOf(details).getNextStartedActivityForResult().intent);
		assertEquals("回复内容", text(answer.getWindow().getDecorView(), R.id.content_info));
		send(answer, "已转交村委会研究");
		// Returning the reply's result makes the details screen reload its discussion list, which
		// now holds one entry.
		shadowOf(details).receiveResult(answer.getIntent(), 1, new Intent());
		ListView discuss = (ListView) details.findViewById(R.id.friends_list);
		portal.waitUntil(() -> wrapped(discuss).getCount() == 1);
		assertEquals("已转交村委会研究", text(wrapped(discuss).getView(0, null, discuss), R.id.tv_content));

		// After the reply, tab 2 (answered) lists the letter and tab 1 no longer does.
		tab(replies, 2).performClick();
		portal.waitUntil(() -> count(replies) == 2);
		assertEquals("建议村里开通宽带网络", text(row(replies, 0), R.id.tv_content));
		tab(replies, 1).performClick();
		portal.waitUntil(() -> count(replies) == 2);
		for (int i = 0; i < 2; i++) {
			assertFalse("建议村里开通宽带网络".equals(text(row(replies, i), R.id.tv_content)));
		}
	}

	@Test
	public void searchFindsOwnLetters() throws Exception {
		MailListActivity mine = open(Session.login(portal, "zhangsan", "123456"), "mailbox", 2);
		mine.findViewById(R.id.right_btn).performClick();
		MailSearchActivity search = Session.start(MailSearchActivity.class, shadowOf(mine).getNextStartedActivity());
		((EditText) search.findViewById(R.id.content)).setText("路灯");
		search.findViewById(R.id.cancle).performClick();
		ListView result = (ListView) search.findViewById(R.id.listview);
		portal.waitUntil(() -> wrapped(result).getCount() == 1);
		assertEquals("村东头路灯损坏已有一周，请尽快维修。",
				text(wrapped(result).getView(0, null, result), R.id.tv_content));

		((EditText) search.findViewById(R.id.content)).setText("没有这样的信");
		search.findViewById(R.id.cancle).performClick();
		portal.waitUntil(() -> wrapped(result).getCount() == 0);
	}

	@Test
	public void failedLoadMoreKeepsTheFooter() throws Exception {
		// Adds nine letters with ids 10 to 18, so the user has 11 in all and the first page shows
		// 10.
		for (int i = 10; i < 19; i++) {
			mails().add(Json.obj("id", i, "modelcode", "mail", "user", "zhangsan", "text", "信" + i));
		}
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		MailListActivity mine = open(tabs, "mailbox", 10);
		View footer = (View) mine.findViewById(R.id.tv_addmore).getParent();
		String port = System.getProperty("http.proxyPort");
		// Proxy port 1 makes the HTTP calls fail, so the load-more request fails. The original
		// port is restored after settling so the retry can succeed.
		System.setProperty("http.proxyPort", "1");
		footer.performClick();
		portal.settle();
		System.setProperty("http.proxyPort", port);
		// The footer stays visible after the failure, so a second tap can fetch the 11th letter.
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		portal.waitUntil(() -> count(mine) == 11);
	}

	@Test
	public void expertReservationShowsExpertRowAndFormattedRows() throws Exception {
		MailListActivity mine = open(Session.login(portal, "zhangsan", "123456"), "mailbox", 2);
		MailIssueActivity booking = Session.start(MailIssueActivity.class,
				new Intent(mine, MailIssueActivity.class).putExtra("flagFrom", "ReservationExpert"));
		// flagFrom ReservationExpert makes the form show the expert type row.
		assertEquals(View.VISIBLE, booking.findViewById(R.id.rl_expert_type).getVisibility());

		MailModel letter = new MailModel();
		letter.setProb_type("农技");
		letter.setExpert_name("王专家");
		letter.setContent("请教果树修剪");
		MailAdapter adapter = new MailAdapter(mine);
		adapter.setFlagFrom("ReservationExpert");
		adapter.setList(java.util.Collections.singletonList(letter));
		String shown = text(adapter.getView(0, null, null), R.id.tv_content);
		// The row text must include the expert's name and no leftover '<' markup.
		assertTrue(shown, shown.contains("王专家") && !shown.contains("<"));
	}

	@Test
	public void authorDeletesOwnLetterFromTheList() throws Exception {
		MailListActivity mine = open(Session.login(portal, "zhangsan", "123456"), "mailbox", 2);
		View first = row(mine, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_delete).getVisibility());
		first.findViewById(R.id.tv_delete).performClick();
		// Deleting goes through a confirm dialog, and btn_ok confirms it.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		portal.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		portal.settle();
		assertEquals(1, count(mine));
		assertEquals("建议在村委会增设便民服务窗口，方便群众办事。", text(row(mine, 0), R.id.tv_content));
		// The server table drops from three rows to two and keeps no reply rows.
		assertEquals(2, mails().size());
		assertTrue(portal.server().table("publish_mail_replies").isEmpty());
	}

	// ---- helpers

	private MailListActivity open(MainTabActivity tabs, String moduleType, int rows) throws Exception {
		// Returns only once the list shows exactly rows letters.
		MailListActivity list = Session.start(MailListActivity.class, Session.openModule(tabs, moduleType));
		portal.waitUntil(() -> count(list) == rows);
		return list;
	}

	private static View tab(MailListActivity list, int index) {
		ViewGroup tabs = (ViewGroup) list.findViewById(R.id.mypagetabs);
		assertEquals(View.VISIBLE, tabs.getVisibility());
		// The tab views are the children of the container's first child, and index picks one of
		// them.
		return ((ViewGroup) tabs.getChildAt(0)).getChildAt(index);
	}

	private void send(Activity issue, String text) throws Exception {
		((EditText) issue.findViewById(R.id.textcontent)).setText(text);
		issue.findViewById(R.id.textview_firt).performClick();
		// Waits for the form to close itself after sending, then requires result code 1.
		portal.waitUntil(issue::isFinishing);
		assertEquals(1, shadowOf(issue).getResultCode());
	}

	/** A picture in the device's gallery (MediaStore), as the camera app would leave it. */
	private static void galleryPicture(Context context) throws Exception {
		// Inserts a JPEG into the external images table of MediaStore and writes its bytes through
		// the returned URI.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "field.jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		OutputStream out = context.getContentResolver().openOutputStream(
				context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
		// A 20 by 20 bitmap compressed at quality 80 is enough to give a real JPEG file.
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
	}

	private List<Map<String, Object>> mails() {
		return portal.server().table("publish_mails");
	}

	private static Map<String, Object> decode(Map<String, Object> row) {
		// Decodes the row's Base64 data field as UTF-8 JSON into a map.
		return Json.map(Json.parse(new String(Base64.getDecoder().decode(Json.str(row, "data")),
				StandardCharsets.UTF_8)));
	}

	private static BaseAdapter wrapped(ListView lv) {
		// The cast assumes the list was given a header or footer, which wraps its adapter.
		return (BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static int count(Activity a) {
		// Counts only the wrapped adapter's rows of the friends_list view, which is the list id
		// both the mailbox and details screens use.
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
