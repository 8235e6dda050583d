/*
 * Drives the screens behind the me tab's rows and checks both the views and what the server
 * stored. Each test logs in and calls openFromMe, which clicks a row and captures the intent the
 * tab starts; Session.start then builds that screen. Helpers run StudyService by hand so the
 * profile loads, and draw gestures on LockPatternView by dispatching touch events at cell centres.
 * Other helpers read the "config" shared preferences, where the login state and lock flags live.
 * Tests that mimic a new process clear KernerHouse and account_login before logging in again.
 */
package com.mx.dj.bagui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.CacheHandleActivity;
import com.campus.activity.LockSettingActivity;
import com.campus.pattern.UnlockGesturePasswordActivity;
import com.campus.view.LockPatternView;
import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.service.StudyService;
import com.mx.torvazo.utils.APPCacheUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import portal.Json;
import portal.LoginEndpoints;

/** Issue 6: the screens behind the "me" tab's buttons, against the portal server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	/**
	 * Gives each test fresh server data, so password and profile changes stay inside one test.
	 */
	@Rule
	public PortalRule portal = new PortalRule();

	@Test
	public void profileEditIsKeptByServerAndShownAfterNewLogin() throws Exception {
		MainTabActivity tabs = loginWithProfile("zhangsan");
		// openFromMe only captures the intent, and Session.start builds the target screen from it.
		PersonalInfoActivity info = Session.start(PersonalInfoActivity.class, openFromMe(tabs, R.id.userdata));
		((EditText) info.findViewById(R.id.et_nickname)).setText("张三丰");
		((EditText) info.findViewById(R.id.et_signature)).setText("为人民服务");
		info.findViewById(R.id.rb_female).performClick();
		info.findViewById(R.id.btn_save).performClick();
		// Saving posts to the server and finishes the screen on success, so isFinishing is the
		// signal to check.
		portal.waitUntil(info::isFinishing);
		// the header of the me page follows at once
		assertEquals("张三丰", ((TextView) meTab(tabs).findViewById(R.id.user_name)).getText().toString());
		Map<String, Object> user = LoginEndpoints.findUser(portal.server(), "zhangsan");
		assertEquals("张三丰", Json.str(user, "nickname"));
		// Picking the female radio button stores "N" as the sex on the server.
		assertEquals("N", Json.str(user, "sex"));
		assertEquals("为人民服务", Json.str(user, "signature"));

		// a new login (a new app process: nothing kept in memory) shows what the server kept
		KernerHouse.instance().clear();
		prefs().edit().remove("account_login").commit();
		View me = meTab(loginWithProfile("zhangsan"));
		assertEquals("张三丰", ((TextView) me.findViewById(R.id.user_name)).getText().toString());
		assertEquals("个性签名:为人民服务", ((TextView) me.findViewById(R.id.usersignature)).getText().toString());
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		ChangePassword screen = Session.start(ChangePassword.class, openFromMe(tabs, R.id.update_password));
		changePassword(screen, "123456", "abc789", "abc789");
		portal.waitUntil(screen::isFinishing);
		// The stored password preference becomes the upper-case MD5 of the new password.
		assertEquals(LoginEndpoints.md5Upper("abc789"), pref("account_password"));
		// MainTabActivity's own re-login with the stored hash still passes
		Session.start(MainTabActivity.class, new Intent());
		// the login, both tab screens' re-logins and the change have reached the server
		portal.waitUntil(() -> portal.count("/HttpIServiceMgr") == 4);
		// Four requests reach the server: the login, two re-logins and the change. No showing
		// error dialog proves that the re-login with the new hash passed.
		portal.settle();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error == null || !error.isShowing());

		// Without account_login, the login screen shows its form instead of going on with the
		// saved credentials.
		prefs().edit().remove("account_login").commit();
		LoginActivity old = typeLogin("zhangsan", "123456");
		// The old password gets the server's wrong-password toast and the form stays open. The new
		// password finishes the login screen.
		portal.waitUntil(() -> LoginEndpoints.WRONG_PASSWORD.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(old.isFinishing());
		LoginActivity fresh = typeLogin("zhangsan", "abc789");
		portal.waitUntil(fresh::isFinishing);
	}

	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		ChangePassword screen = Session.start(ChangePassword.class, openFromMe(tabs, R.id.update_password));
		changePassword(screen, "654321", "abc789", "abc789");
		portal.waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the screen stays open, the local hash is unchanged and the server's
		// password_md5 is still empty, so nothing was written.
		assertFalse(screen.isFinishing());
		assertEquals(LoginEndpoints.md5Upper("123456"), pref("account_password"));
		assertEquals("", Json.str(LoginEndpoints.findUser(portal.server(), "zhangsan"), "password_md5"));
	}

	@Test
	public void noticesForMeComeFromTheServer() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		NoticeActivity notices = Session.start(NoticeActivity.class, openFromMe(tabs, R.id.notice));
		ListView list = (ListView) notices.findViewById(R.id.lv_list);
		portal.waitUntil(() -> list.getAdapter().getCount() > 0);
		// to everyone and to zhangsan, newest first; lisi's notice is not among them
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("党费缴纳提醒", row(list, 0).get("title"));
		assertEquals("关于开展主题党日活动的通知", row(list, 1).get("title"));
		assertEquals("系统维护公告", row(list, 2).get("title"));
	}

	@Test
	public void studyAndHelpFiguresComeFromTheServer() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		StatisticationActivity study = Session.start(StatisticationActivity.class, openFromMe(tabs, R.id.xxtj));
		ListView list = (ListView) study.findViewById(R.id.lv_list);
		portal.waitUntil(() -> list.getAdapter().getCount() > 0);
		// The total sums the per-module counts: the first row has 3 out of a total of 6.
		assertEquals("合计：6", ((TextView) study.findViewById(R.id.tv_total)).getText().toString());
		assertEquals("新闻动态", row(list, 0).get("name"));
		assertEquals("3", row(list, 0).get("count"));
		assertEquals(3, list.getAdapter().getCount());

		// The same activity opened from a different row loads the help figures, so the row decides
		// which statistics are fetched.
		StatisticationActivity help = Session.start(StatisticationActivity.class, openFromMe(tabs, R.id.bftj));
		ListView helpList = (ListView) help.findViewById(R.id.lv_list);
		portal.waitUntil(() -> helpList.getAdapter().getCount() > 0);
		assertEquals("合计：3", ((TextView) help.findViewById(R.id.tv_total)).getText().toString());
		assertEquals("走访慰问", row(helpList, 0).get("name"));
		assertEquals("2", row(helpList, 0).get("count"));
	}

	@Test
	public void shareHandsTheDownloadLinkToAnInstalledClientOnly() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		ShareToFriendsActivity share = Session.start(ShareToFriendsActivity.class, openFromMe(tabs, R.id.share));
		share.findViewById(R.id.btn_share_wechat).performClick();
		// When the target client package is not installed, the button only shows a toast and
		// starts nothing.
		assertEquals("未安装微信客户端，无法分享", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(share).getNextStartedActivity());

		// Registering a package with that name in the shadow package manager makes the check pass.
		// The send intent goes through the application, so it is read from the application's
		// shadow and not the activity's.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(share.getPackageManager()).installPackage(wechat);
		share.findViewById(R.id.btn_share_wechat).performClick();
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.tencent.mm", sent.getPackage());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://app.portal.example/download/bagui.apk"));
	}

	@Test
	public void aboutShowsTheVersionAndChecksForUpdates() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		AboutViewActivity about = Session.start(AboutViewActivity.class, openFromMe(tabs, R.id.about));
		// The version text is checked as shown. With the server's default upgrade data, the update
		// check reports that the app is already up to date.
		assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		about.findViewById(R.id.rl_check_update).performClick();
		portal.waitUntil(() -> "已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void gestureLockSetHereIsAskedForAndAcceptsOnlyItsPattern() throws Exception {
		// Uses a controller instead of Session.login so the main screen can be paused, stopped and
		// restarted later.
		ActivityController<MainTabActivity> main = loginController("zhangsan", "123456");
		Intent toSetting = openFromMe(main.get(), R.id.gesture);
		ActivityController<LockSettingActivity> setting = Robolectric.buildActivity(LockSettingActivity.class, toSetting).setup();
		LockSettingActivity s = setting.get();
		s.findViewById(R.id.iv_status).performClick();
		LockPatternView grid = (LockPatternView) s.findViewById(R.id.lock_pattern);
		// A three-cell pattern is rejected as too short. A five-cell pattern asks to be drawn
		// again, and the same five cells a second time save it and set LOCK_IS_OPEN.
		draw(grid, 0, 1, 2);
		assertEquals(s.getString(R.string.me_lock_too_short), hint(s));
		draw(grid, 0, 1, 2, 5, 8);
		assertEquals(s.getString(R.string.me_lock_again), hint(s));
		draw(grid, 0, 1, 2, 5, 8);
		assertEquals(s.getString(R.string.me_lock_set_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(prefs().getBoolean("LOCK_IS_OPEN", false));

		// the app leaves the screen and comes back: the unlock screen is asked for
		setting.pause().stop();
		main.pause().stop();
		main.restart().start().resume();
		Intent ask = shadowOf((Activity) main.get()).getNextStartedActivity();
		assertEquals(UnlockGesturePasswordActivity.class.getName(), ask.getComponent().getClassName());
		UnlockGesturePasswordActivity unlock = Session.start(UnlockGesturePasswordActivity.class, ask);
		LockPatternView unlockGrid = (LockPatternView) unlock.findViewById(R.id.lock_pattern);
		// A different pattern shows the wrong-pattern hint and keeps the screen open. The saved
		// pattern finishes it.
		draw(unlockGrid, 0, 3, 6, 7);
		assertEquals(unlock.getString(R.string.me_unlock_wrong), hint(unlock));
		assertFalse(unlock.isFinishing());
		draw(unlockGrid, 0, 1, 2, 5, 8);
		assertTrue(unlock.isFinishing());
		assertTrue(UnlockGesturePasswordActivity.isOnScreen);
	}

	@Test
	public void cacheSizeShowsAndClears() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		File cached = new File(tabs.getCacheDir(), "pictures.bin");
		FileOutputStream out = new FileOutputStream(cached);
		// Writes 2 MB of zeros so the shown size is in megabytes. After the dialog's positive
		// button, the size falls to "0.00M" and the file is gone.
		out.write(new byte[2 * 1024 * 1024]);
		out.close();
		CacheHandleActivity cache = Session.start(CacheHandleActivity.class, openFromMe(tabs, R.id.rl_cache));
		TextView size = (TextView) cache.findViewById(R.id.tv_cachesize);
		assertEquals(APPCacheUtil.getTotalCacheSize(cache), size.getText().toString());
		assertTrue(size.getText().toString().endsWith("M"));
		cache.findViewById(R.id.rl_clear_cache).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		portal.waitUntil(() -> "0.00M".equals(size.getText().toString()));
		assertFalse(cached.exists());
	}

	@Test
	public void quitEndsTheSavedLoginSoAnotherUserCanLogIn() throws Exception {
		MainTabActivity tabs = loginWithProfile("zhangsan");
		// Quit finishes the tabs, sets account_login to "false" and starts the login screen, which
		// then shows its form. A second user can then log in and see their own profile.
		meTab(tabs).findViewById(R.id.quit_btn).performClick();
		assertTrue(tabs.isFinishing());
		assertEquals("false", pref("account_login"));
		LoginActivity login = Session.start(LoginActivity.class, shadowOf((Activity) tabs).getNextStartedActivity());
		assertFalse(login.isFinishing()); // the form, not the saved login going straight on
		View me = meTab(loginWithProfile("wangwu"));
		assertEquals("王五", ((TextView) me.findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a missing file decodes to null
	public void aWallFileThatIsGoneKeepsTheDefaultWall() throws Exception {
		MainTabActivity tabs = loginWithProfile("zhangsan");
		// Reflection reaches DBManager's private database to insert a wall path that points at no
		// file. Building FourthActivity reads that setting, and the background image must still
		// hold a drawable.
		Field db = DBManager.class.getDeclaredField("mSQLiteDatabase");
		db.setAccessible(true);
		((SQLiteDatabase) db.get(DBManager.Instance(tabs))).execSQL("insert into mySettingDb (wall) values ('/sdcard/gone.jpg')");
		FourthActivity me = new FourthActivity(tabs);
		me.removeEvent();
		assertNotNull(((ImageView) me.getView().findViewById(R.id.user_bgimage)).getDrawable());
	}

	// ---- helpers

	/** Logs in, runs the message service as MainTabActivity starts it, and waits for my profile. */
	private MainTabActivity loginWithProfile(String user) throws Exception {
		// Robolectric only records service starts, so StudyService is built from the recorded
		// intent and run. The method then polls until KernerHouse holds my info.
		MainTabActivity tabs = Session.login(portal, user, "123456");
		Robolectric.buildService(StudyService.class, shadowOf((Activity) tabs).getNextStartedService()).create().startCommand(0, 1);
		portal.waitUntil(() -> KernerHouse.instance().getMyInfo(tabs) != null);
		return tabs;
	}

	/** Session.login, keeping the tab screen's controller to drive its lifecycle. */
	private ActivityController<MainTabActivity> loginController(String user, String password) throws Exception {
		LoginActivity login = typeLogin(user, password);
		portal.waitUntil(login::isFinishing);
		// On success the login screen starts MainTabActivity, and the recorded intent is replayed
		// into a controller that the caller drives.
		return Robolectric.buildActivity(MainTabActivity.class, shadowOf(login).getNextStartedActivity()).setup();
	}

	private static LoginActivity typeLogin(String user, String password) {
		// Each call builds a new login screen. The click only starts the request, so the caller
		// must wait for the result.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(user);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** Shows the me tab, clicks one of its rows and returns the screen it starts. */
	private static Intent openFromMe(MainTabActivity tabs, int row) {
		// Clicking the fourth tab first makes the me page the current view, so its rows can be
		// found.
		meTab(tabs).findViewById(row).performClick();
		return shadowOf((Activity) tabs).getNextStartedActivity();
	}

	/** The me tab's page, shown. */
	private static View meTab(MainTabActivity tabs) {
		tabs.findViewById(R.id.tab_fourth).performClick();
		return tabs.getTabHost().getCurrentView();
	}

	private static void changePassword(ChangePassword screen, String old, String pwd, String confirm) {
		((EditText) screen.findViewById(R.id.et_old_password)).setText(old);
		((EditText) screen.findViewById(R.id.et_new_password)).setText(pwd);
		((EditText) screen.findViewById(R.id.et_confirm_password)).setText(confirm);
		screen.findViewById(R.id.btn_submit).performClick();
	}

	/** Draws a pattern on the grid with a finger: down on the first cell, through the others, up. */
	private static void draw(LockPatternView grid, int... cells) {
		// A view that has not been laid out has zero width, so the grid is measured and laid out
		// at 600x600 once, and later calls reuse that size.
		if (grid.getWidth() == 0) {
			grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
			grid.layout(0, 0, 600, 600);
		}
		// The cells form a 3x3 grid centred in the view, and cell n sits at column n % 3 and row n
		// / 3. For example, on 600x600 each cell is 200 px, so cell 5 is at x = 2.5 × 200 = 500
		// and y = 1.5 × 200 = 300.
		float cell = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
		float left = (grid.getWidth() - cell * 3) / 2;
		float top = (grid.getHeight() - cell * 3) / 2;
		// Event times step 10 ms apart from one down time, and the up comes 5 ms after the last
		// move at the same point, so the view sees one continuous gesture.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			float x = left + (cells[i] % 3 + 0.5f) * cell;
			float y = top + (cells[i] / 3 + 0.5f) * cell;
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0));
			if (i == cells.length - 1) {
				grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	private static String hint(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_hint)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> row(ListView list, int i) {
		// The list adapters hold maps of string fields, so this cast is unchecked.
		return (Map<String, String>) list.getAdapter().getItem(i);
	}

	private static SharedPreferences prefs() {
		// The login state, password hash and lock flag are all read from the "config" preferences.
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	private static String pref(String key) {
		// A missing key reads as "", so a removed preference compares equal to the empty string.
		return prefs().getString(key, "");
	}
}
