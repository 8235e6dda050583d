/*
 * Checks the picture path of chat messages end to end. One user picks a gallery image in
 * SendPitcureActivity and sends it, the test server stores it as a type "2" message with an http
 * image address, and the receiver, logged in afterwards, sees "[图片]" on the messages tab and opens
 * it in ShowImageActivity. ShowImageActivity saves a local copy and points the stored message at
 * that copy. open() logs a user in and runs the StudyService that the tabs request, close() tears
 * both down, and open() calls close() first, so that only one login is active when the test
 * switches users. The second test shows that sending with no picture is refused on the device.
 */
package com.mx.dj.bagui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.service.StudyService;
import com.mx.torvazo.utils.PreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import portal.Json;

/** Issue 13: a picture sent from SendPitcureActivity reaches the receiver's messages page and opens in ShowImageActivity. */
@RunWith(RobolectricTestRunner.class)
public class PictureMessageTest {

	@Rule
	public PortalRule portal = new PortalRule();

	/**
	 * The tabs and service of the current login, kept so close() can tear them down between logins
	 * and after each test.
	 */
	private MainTabActivity tabs;
	private ServiceController<StudyService> service;

	/**
	 * Runs after each test and is also called from open(). It clears the saved login account so
	 * the next login starts fresh, and the null checks let it run when nothing is open.
	 */
	@After
	public void close() {
		if (tabs != null) {
			// onDestroy is invoked directly through reflection rather than by driving the activity
			// lifecycle.
			ReflectionHelpers.callInstanceMethod(tabs, "onDestroy");
			PreferencesUtils.putSharePre(tabs, "account_login", "");
			tabs = null;
		}
		if (service != null) {
			service.destroy();
			service = null;
		}
	}

	/** Logs in and runs the StudyService the tabs start, as ContactsTest does. */
	private MainTabActivity open(String user) throws Exception {
		close();
		final MainTabActivity t = Session.login(portal, user, "123456");
		tabs = t;
		// The tabs ask for StudyService with an intent; building the service from that same intent
		// and sending a start command makes it run inside the test.
		service = Robolectric.buildService(StudyService.class, shadowOf((Activity) t).getNextStartedService()).create()
				.startCommand(0, 1);
		// open() returns only once KernerHouse holds the user's own info.
		portal.waitUntil(() -> KernerHouse.instance().getMyInfo(t) != null);
		return t;
	}

	/** SendPitcureActivity as the chat's "add picture" starts it: a gallery pick, to be sent as a chat message. */
	private SendPitcureActivity pictureScreen() {
		// External storage is reported as mounted before the screen starts, and photo() also
		// writes there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Recipient id and display name, plus the "send" method and message type 1 used by the
		// chat's add-picture entry.
		Intent intent = new Intent(tabs, SendPitcureActivity.class).putExtra("type", 0).putExtra("ID", "wangwu")
				.putExtra("name", "王五").putExtra("headUrl", "").putExtra("methods", "send")
				.putExtra("messageType", 1);
		return Session.start(SendPitcureActivity.class, intent);
	}

	/**
	 * Writes a 64×48 solid-colour JPEG under DCIM on external storage; the width 64 is checked
	 * later against the bitmap shown.
	 */
	private static File photo() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		File f = new File(dir, "photo.jpg");
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 40, 40));
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/**
	 * Keeps only the server's stored messages whose type reads as "2", which are the picture
	 * messages here.
	 */
	private List<Map<String, Object>> pictures() {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : portal.server().table("contacts_messages")) {
			if ("2".equals(Json.str(m, "type"))) {
				found.add(m);
			}
		}
		return found;
	}

	@Test
	public void sentPictureShowsOnTheReceiversMessagesPageAndOpens() throws Exception {
		open("zhangsan");
		SendPitcureActivity send = pictureScreen();
		assertEquals("王五", ((TextView) send.findViewById(R.id.title)).getText().toString());
		// The screen opens the gallery on start, so the pending request for a result is the pick.
		Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		portal.waitUntil(() -> ((ImageView) send.findViewById(R.id.image_view)).getDrawable() != null);
		send.findViewById(R.id.send).performClick();
		// The screen finishes right after the send click while the upload runs later, so the
		// server table is polled rather than read at once.
		assertTrue(send.isFinishing());
		portal.waitUntil(() -> pictures().size() == 1);
		Map<String, Object> sent = pictures().get(0);
		assertEquals("zhangsan", Json.str(sent, "from"));
		assertEquals("wangwu", Json.str(sent, "to"));
		assertTrue(Json.str(sent, "img"), Json.str(sent, "img").startsWith("http://"));

		// Switching to the receiver closes the sender's tabs and service first.
		open("wangwu");
		tabs.findViewById(R.id.tab_second).performClick();
		// Draining the main looper lets the tab switch complete before the messages list is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		ListView messages = (ListView) tabs.getTabHost().getCurrentView().findViewById(R.id.message_list);
		// Two rows, and the picture is the second one.
		portal.waitUntil(() -> messages.getAdapter().getCount() == 2); // the 新朋友 row and the picture
		View row = messages.getAdapter().getView(1, null, messages);
		assertEquals("[图片]", ((TextView) row.findViewById(R.id.content)).getText().toString());
		StudyMessage message = (StudyMessage) messages.getAdapter().getItem(1);

		ShowImageActivity show = Session.start(ShowImageActivity.class,
				new Intent(tabs, ShowImageActivity.class).putExtra("message", message));
		// ShowImageActivity sets result code 100 once its local copy exists, and the result
		// carries the updated message.
		portal.waitUntil(() -> shadowOf(show).getResultCode() == 100);
		String local = ((StudyMessage) shadowOf(show).getResultIntent().getSerializableExtra("message")).getImgContent();
		// The saved copy lives under dj_bagui and the sender's id, with a 14-digit file name and
		// .jpg, and the file has to exist.
		assertTrue(local, local.matches(".*/dj_bagui/zhangsan/\\d{14}\\.jpg") && new File(local).isFile());
		portal.waitUntil(() -> ((ImageView) show.findViewById(R.id.image_view)).getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.image_view)).getDrawable()).getBitmap();
		assertEquals(64, shown.getWidth());
		// the message now points at the saved copy
		List<StudyMessage> stored = new ArrayList<StudyMessage>();
		// queryRecentMessageList fills the given list, and its first entry must now hold the local
		// path instead of the http address.
		DBManager.Instance(tabs).getNotifyMessageDb().queryRecentMessageList(stored);
		assertEquals(local, stored.get(0).getImgContent());
	}

	@Test
	public void sendWithoutAPictureSendsNothing() throws Exception {
		open("zhangsan");
		// The gallery request is never answered, so no picture is set.
		SendPitcureActivity send = pictureScreen(); // the picker is still open
		send.findViewById(R.id.send).performClick();
		assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());
		// settle lets any stray upload finish before asserting that none reached the server.
		portal.settle();
		assertEquals(0, pictures().size());
	}
}
