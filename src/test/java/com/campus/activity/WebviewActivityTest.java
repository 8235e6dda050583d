/*
 * Exercises WebviewActivity after a real login: the address a url module loads, when the page gets
 * the "bandroid" JavaScript interface, the praise and share actions on news, sharing a resource to
 * a roster contact, and what the page's script buttons launch. Page bodies are fetched with get, a
 * plain HTTP GET of the loaded address. runPageScript stands in for the page's JavaScript: it
 * parses the bandroid.name('arg', ...) calls out of the HTML and invokes the matching bridge
 * methods by reflection. Resource screens are reached through the ResourceExplorerActivityTest
 * helpers.
 */
package com.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;
import com.mx.dj.bagui.activity.MainTabActivity;
import com.mx.dj.bagui.activity.MyVideoPlayerActivity;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.PlayLogModel;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.news.News;
import com.mx.torvazo.service.StudyService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.Json;
import portal.WebviewEndpoints;

/** Issue 8's web view jobs, from a real login against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

	@Rule
	public PortalRule portal = new PortalRule();

	@Test
	public void urlModuleOpensItsPage() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		Intent intent = Session.openModule(tabs, "url");
		WebviewActivity web = Session.start(WebviewActivity.class, intent);
		assertEquals("办事指南", text(web, R.id.content_info));
		String loaded = loadedUrl(web);
		// The test compares the whole string, so the parameters must come in this order: terminal,
		// the user code under both spellings, then phoneType.
		assertEquals("http://web.portal.example/guide.html?terminal=m&userCode=zhangsan&usercode=zhangsan"
				+ "&phoneType=android", loaded);
		String page = get(loaded);
		// The page must show its own title and the logged-in user's display name, which proves the
		// query identified the user to the server.
		assertTrue(page, page.contains("<title>办事指南</title>") && page.contains("当前用户：张三"));
	}

	@Test
	public void pageScriptBridgeIsOnlyForTheAppsOwnPages() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		WebviewActivity web = Session.start(WebviewActivity.class, Session.openModule(tabs, "url"));
		WebView view = (WebView) web.findViewById(R.id.webview);
		// A page of the app's own host gets the bridge as soon as it opens.
		assertNotNull(shadowOf(view).getJavascriptInterface("bandroid"));
		// a link from the app's page to an outside site, then one back to the app's pages
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.example.com/page.html");
		assertNull(shadowOf(view).getJavascriptInterface("bandroid"));
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://web.portal.example/guide.html");
		assertNotNull(shadowOf(view).getJavascriptInterface("bandroid"));

		Intent outside = new Intent(tabs, WebviewActivity.class).putExtra("title", "外部页面").putExtra("url",
				"http://www.example.com/page.html");
		// A web view opened straight on an outside address never gets the bridge.
		WebView other = (WebView) Session.start(WebviewActivity.class, outside).findViewById(R.id.webview);
		assertNull(shadowOf(other).getJavascriptInterface("bandroid"));
	}

	@Test
	public void newsPraiseStateAndCountComeFromTheServer() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		News news = Session.start(News.class, Session.openModule(tabs, "news"));
		final ListView list = (ListView) news.findViewById(R.id.list);
		portal.waitUntil(() -> list.getAdapter().getCount() > 1);
		// Tapping the first row's link records the web view intent, which carries the newsid
		// extra.
		list.getAdapter().getView(0, null, list).findViewById(R.id.news_url).performClick();
		Intent open = shadowOf(news).getNextStartedActivity();
		String id = open.getStringExtra("newsid");
		Map<String, Object> row = newsRow(id);
		// praise_count is held as a string in the server row, so it is parsed before comparing.
		long before = Long.parseLong(Json.str(row, "praise_count"));

		final WebviewActivity web = Session.start(WebviewActivity.class, open);
		// Waits for the praise-status request, then settles so that the label already reflects the
		// server's answer before it is checked.
		portal.waitUntil(() -> portal.server().requests().toString().contains("/praiseStatus.action"));
		portal.settle();
		assertEquals("赞", text(web, R.id.resource_praise_text));
		web.findViewById(R.id.resource_praise_layout).performClick();
		portal.waitUntil(() -> "已赞".equals(text(web, R.id.resource_praise_text)));
		// The same row map is read again after the click, so it shows the server's incremented
		// count. The page served next shows the new count too.
		assertEquals(before + 1, Long.parseLong(Json.str(row, "praise_count")));
		assertTrue(get(Json.str(row, "url")).contains("赞 " + (before + 1)));
		web.findViewById(R.id.resource_praise_layout).performClick();
		// A second tap is turned away on the client with a toast.
		assertEquals("不能重复操作", ShadowToast.getTextOfLatestToast());

		// opened again, the page knows it is praised
		final WebviewActivity again = Session.start(WebviewActivity.class, open);
		portal.waitUntil(() -> "已赞".equals(text(again, R.id.resource_praise_text)));
		assertEquals(before + 1, Long.parseLong(Json.str(row, "praise_count")));
	}

	@Test
	public void newsSharedToWechatIsRecordedWithTheNewsLink() throws Exception {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Installs a package named com.tencent.mm in the shadow package manager before login, so
		// the app sees it as installed when the WeChat share option is used.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		News news = Session.start(News.class, Session.openModule(tabs, "news"));
		final ListView list = (ListView) news.findViewById(R.id.list);
		portal.waitUntil(() -> list.getAdapter().getCount() > 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.news_url).performClick();
		Intent open = shadowOf(news).getNextStartedActivity();
		final Map<String, Object> row = newsRow(open.getStringExtra("newsid"));
		final long before = Long.parseLong(Json.str(row, "share_count"));

		WebviewActivity web = Session.start(WebviewActivity.class, open);
		web.findViewById(R.id.resource_recommend_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.shared_wechat).performClick();
		portal.waitUntil(() -> Long.parseLong(Json.str(row, "share_count")) == before + 1);
		// the news link was recorded, not the page address with the user's token
		assertTrue(portal.server().table("webview_shares").toString().contains("url=" + Json.str(row, "url") + ","));
		// After recording the share, the app starts an ACTION_SEND intent from the application
		// context.
		assertEquals(Intent.ACTION_SEND, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.getAction());
	}

	@Test
	public void resourceIsSharedToAContact() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		// the background service the tabs start loads the roster
		Robolectric.buildService(StudyService.class, shadowOf((android.app.Activity) tabs).getNextStartedService()).create().startCommand(0, 1);
		// Roster group 1 must be non-empty before a contact can be picked.
		portal.waitUntil(() -> KernerHouse.instance().getRousterGroup(1, "zhangsan").size() > 0);
		ResourceExplorerActivity rea = ResourceExplorerActivityTest.openExplorer(portal, tabs);
		WebviewActivity web = ResourceExplorerActivityTest.openResource(rea, "r1");
		web.findViewById(R.id.resource_recommend_layout).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		sheet.findViewById(R.id.shared_friend).performClick();
		// The friend option starts SelectFriendActivity with the resource's title and file
		// address.
		Intent pick = shadowOf(web).getNextStartedActivity();
		assertEquals(SelectFriendActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("水稻育秧技术", pick.getStringExtra("title"));
		final String url = pick.getStringExtra("url");
		assertTrue(url, url.endsWith("/rms/upload/res/r1.mp4"));

		SelectFriendActivity friends = Session.start(SelectFriendActivity.class, pick);
		// Takes the first contact of the first roster group. The test expects the tap at flat
		// position 1 to choose that contact, and the confirmation dialog must name it.
		StudyRouster first = KernerHouse.instance().getRousterGroup(1, "zhangsan").get(0).getRousterList().get(0);
		((ExpandableListView) friends.findViewById(R.id.expand_listview)).performItemClick(null, 1, 1);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains(first.getNickName()));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming sends the message. The test waits for a contacts_messages row whose url
		// equals the picked address.
		portal.waitUntil(() -> portal.server().table("contacts_messages").toString().contains("url=" + url + ","));
		Map<String, Object> m = portal.server().table("contacts_messages").get(0);
		// The message goes to the contact's jid and keeps the title the picker received.
		assertEquals(first.getJid(), Json.str(m, "to"));
		assertEquals("22", Json.str(m, "type"));
		assertEquals("水稻育秧技术", Json.str(m, "title"));
	}

	@Test
	public void pageScriptOpensImagesVideoAndAudio() throws Exception {
		ResourceExplorerActivity rea = ResourceExplorerActivityTest.openExplorer(portal);

		// the video resource's page: its picture, then its video (on a mobile network, after the warning)
		WebviewActivity web = ResourceExplorerActivityTest.openResource(rea, "r1");
		// The video resource's page calls the picture opener first and the video opener second.
		runPageScript(web);
		Intent pics = shadowOf(web).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pics.getComponent().getClassName());
		ImagePagerActivity pager = Session.start(ImagePagerActivity.class, pics);
		assertEquals("1/1", text(pager, R.id.image_indicator));
		// Before playing video, the page shows a network warning dialog. mymenudialog_last is the
		// button that goes on with playback.
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		warning.findViewById(R.id.mymenudialog_last).performClick();
		Intent video = shadowOf(web).getNextStartedActivity();
		assertEquals(MyVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		// The player is asked to time playback and gets a play log tied to r1.
		assertTrue(video.getBooleanExtra("videoNeedTimer", false));
		PlayLogModel log = (PlayLogModel) video.getSerializableExtra("videoPlayLog");
		assertEquals("r1", log.getPlayRmsSid());
		MyVideoPlayerActivity player = Session.start(MyVideoPlayerActivity.class, video);
		assertEquals(video.getStringExtra("videoUrl"),
				shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());

		// the audio resource's page
		WebviewActivity audioPage = ResourceExplorerActivityTest.openResource(rea, "r5");
		runPageScript(audioPage);
		Intent audio = null;
		// Drains every started intent and keeps the last one that targets ResourceAudio, because
		// the page may start other screens first.
		for (Intent i; (i = shadowOf(audioPage).getNextStartedActivity()) != null;) {
			audio = ResourceAudio.class.getName().equals(i.getComponent().getClassName()) ? i : audio;
		}
		// The paly_num extra is 0; -1 is only the default used when the extra is missing.
		assertEquals(0, audio.getIntExtra("paly_num", -1));
		ResourceAudio player2 = Session.start(ResourceAudio.class, audio);
		assertEquals("党课录音：初心与使命", text(player2, R.id.audio_name));

		// the document's page: downloaded, then handed to a viewer as content:// (a file:// URI fails from API 24)
		final WebviewActivity docPage = ResourceExplorerActivityTest.openResource(rea, "r3");
		runPageScript(docPage);
		// The document page's script opens its picture first, so that intent is discarded.
		shadowOf(docPage).getNextStartedActivity(); // the picture
		final Intent[] view = new Intent[1];
		// The document is downloaded asynchronously, so the test polls for the viewer intent. A
		// one-element array lets the lambda hand back the intent it found.
		portal.waitUntil(() -> (view[0] = shadowOf(docPage).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		assertEquals("content", view[0].getData().getScheme());
		// The read grant lets the outside viewer open the content URI.
		assertTrue((view[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(view[0].getData());
		byte[] head = new byte[5];
		assertEquals(5, in.read(head));
		in.close();
		// The first five bytes are the PDF signature, which shows the real file was stored and not
		// an error page.
		assertEquals("%PDF-", new String(head, "US-ASCII"));
	}

	/** Calls the page's bandroid.*(...) buttons (the page the stand-in serves) as its script would, in order. */
	private static void runPageScript(WebviewActivity web) throws Exception {
		// Fails early if the page has no bridge, for example an outside page.
		Object bridge = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("bandroid");
		assertNotNull(bridge);
		String page = get(loadedUrl(web));
		// Group 1 is the method name and group 2 is the raw argument text up to the first ')', so
		// arguments must not contain a closing parenthesis.
		Matcher m = Pattern.compile("bandroid\\.(\\w+)\\(([^)]*)\\)").matcher(page);
		while (m.find()) {
			// close is skipped so the activity stays open for the calls that follow.
			if ("close".equals(m.group(1))) {
				continue;
			}
			List<String> args = new ArrayList<String>();
			// Matches single-quoted arguments that allow backslash escapes. Unescaping \' and the
			// HTML entities puts &amp; last, so "&amp;lt;" becomes "&lt;" rather than "<".
			Matcher a = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'").matcher(m.group(2));
			while (a.find()) {
				args.add(a.group(1).replace("\\'", "'").replace("&quot;", "\"").replace("&lt;", "<")
						.replace("&gt;", ">").replace("&amp;", "&"));
			}
			Class<?>[] types = new Class<?>[args.size()];
			java.util.Arrays.fill(types, String.class);
			// Looks up a public method with one String parameter per argument. A page call whose
			// arity matches no method throws NoSuchMethodException.
			Method method = bridge.getClass().getMethod(m.group(1), types);
			method.setAccessible(true);
			// Calls run in the order they appear in the page.
			method.invoke(bridge, args.toArray());
		}
	}

	private Map<String, Object> newsRow(String id) {
		// Returns the map held in the server table itself, so callers that read it again see later
		// updates.
		for (Map<String, Object> n : portal.server().table(WebviewEndpoints.NEWS)) {
			if (id.equals(Json.str(n, "id"))) {
				return n;
			}
		}
		throw new AssertionError("no news " + id);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String loadedUrl(WebviewActivity web) {
		return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** What the WebView would get for url: a GET through the proxy that points at the stand-in. */
	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Any status other than 200 fails the test, with the address as the message.
		assertEquals(url, 200, c.getResponseCode());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		// Decodes as UTF-8 so the Chinese page text compares correctly.
		return out.toString("UTF-8");
	}
}
