/*
 * Checks the tab shell and its pages after a real login through Session.login, with one scenario
 * per test. Each test gets fresh server data from PortalRule. Some tests seed or edit the server's
 * tables and JSON before or after logging in. Background loads and EventBus deliveries finish at
 * unknown times, so each test waits with portal.waitUntil or portal.settle before it reads views
 * or the intents and services that Robolectric's shadows recorded. The badge helper finds the
 * badge that sits beside a tab button in the same parent.
 */
package com.mx.dj.bagui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.app.Instrumentation;

import com.campus.activity.ResourceExplorerActivity;
import com.campus.activity.WebviewActivity;
import com.campus.myinfo.MyCollectionActivity;
import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;
import com.mx.torvazo.Interceptor.IBadgeEvent;
import com.mx.torvazo.model.BusinessItem;
import com.mx.torvazo.news.News;
import com.mx.torvazo.service.StudyService;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.view.BadgeView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.Json;
import portal.ShellEndpoints;

/** Issue 4: the tab shell and the home tab, after a real login against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	/**
	 * Each test gets its own server tables and request counts, so a test that edits data never
	 * affects another.
	 */
	@Rule
	public PortalRule portal = new PortalRule();

	@Test
	public void tabsSwitchBackGoesHomeAndBadgesShowCounts() throws Exception {
		// Session.login returns the tab activity that the login screen started, and the shell
		// opens on tab 0.
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		int[] tabIds = { R.id.tab_first, R.id.tab_second, R.id.tab_third, R.id.tab_fourth };
		int[] imgIds = { R.id.img_first, R.id.img_second, R.id.img_third, R.id.img_fourth };
		// These are the pressed drawables in the same order as tabIds and imgIds, so index i
		// refers to the same tab in all three arrays.
		int[] pressed = { R.drawable.tab_first_pressed, R.drawable.tab_second_pressed, R.drawable.tab_third_pressed,
				R.drawable.tab_fourth_pressed };
		// Walks from the last tab to the first, so every tab is selected by a click, including tab
		// 0, which was already current. At each step exactly one image, the selected tab's, must
		// come from its pressed drawable.
		for (int sel = 3; sel >= 0; sel--) {
			tabs.findViewById(tabIds[sel]).performClick();
			assertEquals(sel, tabs.getTabHost().getCurrentTab());
			for (int i = 0; i < 4; i++) {
				int res = shadowOf(((ImageView) tabs.findViewById(imgIds[i])).getDrawable()).getCreatedFromResId();
				assertEquals("tab " + i + " with " + sel + " selected", i == sel, res == pressed[i]);
			}
		}
		View indicator = tabs.findViewById(R.id.img_tab_now);
		// The indicator spans a quarter of the display width, so a 480 px display gives 120. A
		// non-null animation shows the switches started a slide.
		assertEquals(tabs.getWindowManager().getDefaultDisplay().getWidth() / 4, indicator.getLayoutParams().width);
		assertNotNull(indicator.getAnimation());

		// Back is consumed: the activity starts the launcher's home intent and does not finish, so
		// the shell stays alive in the background.
		assertTrue(tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Intent home = shadowOf(tabs).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(tabs.isFinishing());

		// the pages post their counts; MainTabControl puts them on the tab badges
		BadgeView badge = badge(tabs, R.id.tab_second);
		// IBadgeEvent(2, 7) targets the second tab's badge. settle lets the EventBus delivery
		// reach the view before the text is read.
		EventBus.getDefault().post(new IBadgeEvent(2, 7));
		portal.settle();
		assertEquals("7", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		// Counts above 99 are capped at "99+", and a count of 0 hides the badge (GONE) rather than
		// showing "0".
		EventBus.getDefault().post(new IBadgeEvent(2, 150));
		portal.settle();
		assertEquals("99+", badge.getText().toString());
		EventBus.getDefault().post(new IBadgeEvent(2, 0));
		portal.settle();
		assertEquals(View.GONE, badge.getVisibility());
		// Index 1 lands on the first tab's badge, so the badge index is one-based.
		EventBus.getDefault().post(new IBadgeEvent(1, 3));
		portal.settle();
		assertEquals("3", badge(tabs, R.id.tab_first).getText().toString());
	}

	@Test
	public void homeTabShowsBannersGridAndHotList() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		final ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
		// three banners: the pager loops over 3 + 2 pages
		portal.waitUntil(() -> pager.getAdapter().getCount() == 5);
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.relativelayout).getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.title_image).getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.image3).getVisibility());
		List<String> opened = new ArrayList<String>();
		// Clicks every attached pager child and records each target class with its "url" extra.
		// The checks use contains, so neither the order nor any repeats among the attached
		// children matter.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			Intent it = shadowOf(tabs).getNextStartedActivity();
			opened.add(it.getComponent().getClassName() + " " + it.getStringExtra("url"));
		}
		assertTrue(opened.toString(), opened.contains(News.class.getName() + " null"));
		assertTrue(opened.toString(), opened.contains(WebviewActivity.class.getName() + " http://web.portal.example/guide.html"));
		assertTrue(opened.toString(), opened.contains(ResourceExplorerActivity.class.getName() + " null"));

		GridView grid = (GridView) tabs.findViewById(R.id.top_gridview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((BusinessItem) grid.getAdapter().getItem(i)).module_name);
		}
		// The grid shows the module_name of each BusinessItem; some server modules must appear and
		// others must be left out.
		assertTrue(names.toString(), names.contains("新闻动态") && names.contains("便民服务"));
		assertFalse(names.toString(), names.contains("我的") || names.contains("热点新闻") || names.contains("发布信息"));
		int news = names.indexOf("新闻动态");
		// Passes a freshly inflated view for that position, with the position and id both set to
		// the index, just as the grid's item listener would receive them.
		grid.performItemClick(grid.getAdapter().getView(news, null, grid), news, news);
		assertEquals(News.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

		final ListView hot = (ListView) tabs.findViewById(R.id.lv_hot);
		// 4 news of texttype 1 (module num 4) and 4 of the 5 resources of classify 1001
		portal.waitUntil(() -> hot.getAdapter().getCount() == 8);
		View first = hot.getAdapter().getView(0, null, hot);
		assertEquals("全区基层党组织书记培训班开班", ((TextView) first.findViewById(R.id.title)).getText().toString());
		assertEquals("3", ((TextView) first.findViewById(R.id.favority_count)).getText().toString());
		assertEquals("12", ((TextView) first.findViewById(R.id.support_count)).getText().toString());
		// Tapping the row body opens the article in WebviewActivity with its url and newsid. The
		// enter link instead opens the News channel for the row's texttype.
		first.findViewById(R.id.rl_content).performClick();
		Intent web = shadowOf(tabs).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://web.portal.example/news/n1.html", web.getStringExtra("url"));
		assertEquals("n1", web.getStringExtra("newsid"));
		first.findViewById(R.id.tv_enter).performClick();
		Intent channel = shadowOf(tabs).getNextStartedActivity();
		assertEquals(News.class.getName(), channel.getComponent().getClassName());
		assertEquals("1", channel.getStringExtra("texttype"));

		// Resource rows show a video flag. Tapping the body passes the resource's full address,
		// which is the server base plus its relative resUrl. Tapping enter opens
		// ResourceExplorerActivity with the resource's classify id as ksid.
		View res = hot.getAdapter().getView(4, null, hot);
		assertEquals("水稻育秧技术", ((TextView) res.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, res.findViewById(R.id.iv_video_flag).getVisibility());
		res.findViewById(R.id.rl_content).performClick();
		assertEquals("http://app.portal.example/rms/upload/res/r1.mp4",
				shadowOf(tabs).getNextStartedActivity().getStringExtra("url"));
		res.findViewById(R.id.tv_enter).performClick();
		Intent explorer = shadowOf(tabs).getNextStartedActivity();
		assertEquals(ResourceExplorerActivity.class.getName(), explorer.getComponent().getClassName());
		assertEquals("1001", explorer.getStringExtra("ksid"));
	}

	/** GetHots: counts are read per resource, and one resource without counts does not lose the others. */
	@Test
	public void hotListKeepsAResourceWithoutCountsAndTheGridLeavesOutTopModules() throws Exception {
		// This resource has no count fields. Adding it at index 0 of the resources table makes it
		// the first resource row, position 4 in the hot list.
		Map<String, Object> bare = Json.obj("resId", "r0", "bookCode", "nyfl", "classifyId", "1001", "subId", "100101",
				"typeName", "文档", "resName", "无计数的资源", "resDesc", "", "resUrl", "upload/res/r0.pdf", "resImg", "");
		portal.server().table(ShellEndpoints.RESOURCES).add(0, bare);
		// a news_top module: the re-login after the tabs open refreshes the grid, which must still leave it out
		Json.list(portal.server().json("modules")).add(Json.obj("module_index", "50", "module_type", "news_top",
				"module_name", "头条", "module_code", "t_top", "module_icon", "", "module_data", "{\"texttype\":\"1\"}"));
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		final ListView hot = (ListView) tabs.findViewById(R.id.lv_hot);
		portal.waitUntil(() -> hot.getAdapter().getCount() == 8);
		View res = hot.getAdapter().getView(4, null, hot);
		assertEquals("无计数的资源", ((TextView) res.findViewById(R.id.title)).getText().toString());
		// Missing counts show as "0", and the next resource at position 5 still shows its own
		// count, so one failed lookup does not stop the rest.
		assertEquals("0", ((TextView) res.findViewById(R.id.favority_count)).getText().toString());
		View second = hot.getAdapter().getView(5, null, hot);
		assertEquals("6", ((TextView) second.findViewById(R.id.favority_count)).getText().toString());

		// Waits for the second service-manager request, which is the re-login after the tabs open,
		// so the grid has been rebuilt from the edited module list before the check.
		portal.waitUntil(() -> portal.count("/HttpIServiceMgr") == 2);
		portal.settle();
		GridView grid = (GridView) tabs.findViewById(R.id.top_gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			assertFalse("头条".equals(((BusinessItem) grid.getAdapter().getItem(i)).module_name));
		}
	}

	@Test
	public void meTabShowsMyProfileAndListsThePersonModules() throws Exception {
		final MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		// the system starts the service the tabs asked for
		Robolectric.buildService(StudyService.class, shadowOf(tabs).getNextStartedService()).create().startCommand(0, 1);
		tabs.findViewById(R.id.tab_fourth).performClick();
		// my profile comes from the server (get_userinfo.action, loaded by StudyService)
		portal.waitUntil(() -> "张三".equals(((TextView) tabs.findViewById(R.id.user_name)).getText().toString()));
		assertEquals("个性签名:不忘初心，牢记使命", ((TextView) tabs.findViewById(R.id.usersignature)).getText().toString());
		ListView person = (ListView) tabs.findViewById(R.id.lv_person);
		// The person list has five rows, and row 0 opens MyCollectionActivity.
		assertEquals(5, person.getAdapter().getCount());
		View row = person.getAdapter().getView(0, null, person);
		assertEquals("我的收藏", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		person.performItemClick(row, 0, 0);
		assertEquals(MyCollectionActivity.class.getName(),
				shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updateOfferedAtLoginShowsTheDialogAndThePackageGoesToTheInstaller() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		// Waits for both login requests and settles. With the upgrade flag unset, only the login's
		// progress dialog exists.
		portal.waitUntil(() -> portal.count("/HttpIServiceMgr") == 2);
		portal.settle();
		// the one dialog so far is the login's progress
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

		// Edits the server's upgrade JSON in place, so the next upDate call sees a pending update
		// with this description.
		Map<String, Object> upgrade = Json.map(portal.server().json("upgrade"));
		upgrade.put("upgradeflag", "1");
		upgrade.put("upgradedesc", "新版本：修复了已知问题");
		tabs.upDate();
		// A progress dialog comes before the result, so the test polls until the latest dialog is
		// no longer a ProgressDialog.
		portal.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tabs.getString(R.string.dialog_update_title), shadowOf(dialog).getTitle().toString());
		assertEquals("新版本：修复了已知问题", shadowOf(dialog).getMessage().toString());

		// done[0] records that downloadCompleted ran and done[1] holds its ok flag. An array lets
		// the anonymous callback write values that the waitUntil lambda reads.
		final boolean[] done = new boolean[2];
		com.campus.update.UpdateManager update = new com.campus.update.UpdateManager(tabs,
				new com.campus.update.UpdateManager.UpdateCallback() {
					public void downloadProgressChanged(int progress) {
					}

					public void downloadCanceled() {
					}

					public void downloadCompleted(Boolean ok, CharSequence err) {
						done[0] = true;
						done[1] = ok;
					}

					public void checkUpdateCompleted(Boolean has, CharSequence info) {
					}
				});
		// Downloads the package from the server. update() then hands it to the installer as an
		// ACTION_VIEW intent with the package-archive type. Matching the content URI's size to the
		// served file's length shows the whole file arrived.
		update.downloadPackage();
		portal.waitUntil(() -> done[0]);
		assertTrue(done[1]);
		update.update();
		Intent install = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(portal.server().dataFile("shell_bagui.apk").length(),
				tabs.getContentResolver().openFileDescriptor(install.getData(), "r").getStatSize());
	}

	@Test
	public void theServerStoresThisDevicesReport() throws Exception {
		final MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		final List<Map<String, Object>> devices = portal.server().table(ShellEndpoints.DEVICES);
		// The device report is posted in the background after login. Its single row holds the user
		// code, the stored MYUUID, the resolution as width_height from the static screen fields,
		// and a version string beginning with "ADV".
		portal.waitUntil(() -> devices.size() == 1);
		Map<String, Object> report = devices.get(0);
		assertEquals("zhangsan", Json.str(report, "usercode"));
		assertEquals(PreferencesUtils.getSharePreStr(tabs, "MYUUID"), Json.str(report, "uuid"));
		assertEquals(MainTabActivity.gScreenWidth + "_" + MainTabActivity.gScreenHigh, Json.str(report, "resolution"));
		assertTrue(Json.str(report, "softvesion").startsWith("ADV"));
	}

	@Test
	public void resumeClearsALargeCacheOnlyWithTheSettingOn() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		// setLength makes a large file without writing any data. The first resume keeps it because
		// the per-user cache setting is unset. Once "<user>_CACHE_SETTING" is 1, the next resume
		// deletes it.
		File big = new File(tabs.getCacheDir(), "big.bin");
		RandomAccessFile f = new RandomAccessFile(big, "rw");
		f.setLength(201L * 1024 * 1024);
		f.close();
		new Instrumentation().callActivityOnResume(tabs);
		assertTrue(big.exists());
		PreferencesUtils.putSharePre(tabs, "zhangsan_CACHE_SETTING", 1);
		new Instrumentation().callActivityOnResume(tabs);
		assertFalse(big.exists());
	}

	/**
	 * A badge is a sibling of the tab button in the same parent ViewGroup. The first BadgeView
	 * child is returned, and a tab without one fails the test with an AssertionError.
	 */
	private static BadgeView badge(MainTabActivity tabs, int tabId) {
		ViewGroup frame = (ViewGroup) tabs.findViewById(tabId).getParent();
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof BadgeView) {
				return (BadgeView) frame.getChildAt(i);
			}
		}
		throw new AssertionError("no badge on the tab");
	}
}
