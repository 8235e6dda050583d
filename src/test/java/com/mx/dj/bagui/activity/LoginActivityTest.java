/*
 * Drives LoginActivity against the portal server and checks what a login leaves behind. The checks
 * cover the account entries in the config shared preferences, the module rows in the business
 * database, the toast text and the next started activity. typeAndLogin builds the screen, fills
 * both fields and clicks the login button. Server results are awaited with waitUntil, and checks
 * that no traffic happened use settle() followed by an empty request list.
 */
package com.mx.dj.bagui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.campus.conmon.GetNetData;
import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.torvazo.db.BusinessDb;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.model.BusinessItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import portal.LoginEndpoints;

/** Issue 3's login jobs, against the portal server stand-in (user zhangsan / 123456 in data/users.json). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Rule
	public PortalRule portal = new PortalRule();

	@Test
	public void seededUserLogsInAndTabsOpen() throws Exception {
		LoginActivity a = typeAndLogin("zhangsan", "123456");
		portal.waitUntil(a::isFinishing);
		// The password is stored as the uppercase MD5 that LoginEndpoints computes, not as the
		// typed text.
		assertEquals("zhangsan", pref("account_username"));
		assertEquals(LoginEndpoints.md5Upper("123456"), pref("account_password"));
		assertEquals("true", pref("account_login"));
		// Login also fills the module table: the person module exists and has at least one child
		// row under its module code.
		BusinessDb db = DBManager.Instance(a).getBusinessDb();
		BusinessItem person = db.queryBusinessByModuleType("person");
		assertNotNull(person);
		List<BusinessItem> children = new ArrayList<BusinessItem>();
		db.qureyBusinessList(children, person.module_code);
		assertFalse(children.isEmpty());
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsServerMessageAndSavesNothing() throws Exception {
		LoginActivity a = typeAndLogin("zhangsan", "654321");
		// The server's own wrong-password message is shown as the toast.
		portal.waitUntil(() -> LoginEndpoints.WRONG_PASSWORD.equals(ShadowToast.getTextOfLatestToast()));
		// pref() returns "" for a missing key, so these three checks mean nothing was saved.
		assertEquals("", pref("account_username"));
		assertEquals("", pref("account_password"));
		assertEquals("", pref("account_login"));
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void unreadableAnswerEndsTheLoginWithAMessage() throws Exception {
		// The login endpoint is overridden to return an HTML page instead of the expected answer;
		// the app ends with GetNetData's no-data message and stays on the login screen.
		portal.server().handle("service.example", "/HttpIServiceMgr", call -> call.text(200, "<html>维护中</html>"));
		LoginActivity a = typeAndLogin("zhangsan", "123456");
		portal.waitUntil(() -> GetNetData.MSG_NO_DATA.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals("", pref("account_login"));
	}

	@Test
	public void emptyFieldIsRefusedWithoutACall() throws Exception {
		// With the password empty, its message appears first; the fields are then swapped to check
		// the empty-user-name message.
		LoginActivity a = typeAndLogin("zhangsan", "");
		assertEquals(a.getString(R.string.login_empty_password), ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_username)).setText("");
		((EditText) a.findViewById(R.id.et_password)).setText("123456");
		a.findViewById(R.id.btn_login).performClick();
		assertEquals(a.getString(R.string.login_empty_username), ShadowToast.getTextOfLatestToast());
		// Settling first means a call, had either click made one, would appear in the request
		// list.
		portal.settle();
		assertTrue(portal.server().requests().isEmpty());
		assertFalse(a.isFinishing());
	}

	@Test
	public void savedLoginGoesStraightOn() throws Exception {
		// commit() writes synchronously, so the preferences are in place before the screen is
		// created.
		prefs().edit().putString("account_username", "zhangsan")
				.putString("account_password", LoginEndpoints.md5Upper("123456"))
				.putString("account_login", "true").commit();
		// Only create() runs: with a saved login, the screen finishes and starts the tabs during
		// creation without contacting the server.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).create().get();
		assertTrue(a.isFinishing());
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(portal.server().requests().isEmpty());
	}

	private static LoginActivity typeAndLogin(String name, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_username)).setText(name);
		((EditText) a.findViewById(R.id.et_password)).setText(password);
		a.findViewById(R.id.btn_login).performClick();
		return a;
	}

	private static SharedPreferences prefs() {
		// The app's preferences file named "config", opened in private mode.
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	private static String pref(String key) {
		return prefs().getString(key, "");
	}
}
