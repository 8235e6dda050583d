/*
 * Drives the news screen end to end under Robolectric. Each test logs in, opens the news module
 * through openNews, and then polls PortalRule with waitUntil until rows, request counts or toasts
 * reach the expected state, because the screen loads asynchronously. Rows are read through rows,
 * which unwraps the HeaderViewListAdapter that ListView puts around the real adapter, so counts
 * leave out the header and the load-more footer. publishNews adds texttype-1 items to the server's
 * shell_news table before the screen opens. Some tests register command handlers on the server to
 * delay or break particular requests.
 */
package com.mx.torvazo.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.WebviewActivity;
import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;
import com.mx.dj.bagui.activity.MainTabActivity;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import portal.Json;

/** Issue 7: the news module (categories as tabs, paging, banner, open, school switch, empty category). */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * JUnit builds a new rule for every test method, so server tables changed by one test do not
	 * carry into another.
	 */
	@Rule
	public PortalRule portal = new PortalRule();

	@Test
	public void listPagesTenAtATimeShowsBannerAndOpensItem() throws Exception {
		// Seeding happens before the screen opens, so the first request already sees the items.
		// With 17 in total, the first page shows 10 and one "more" click brings the remaining 7.
		publishNews(12); // with the 5 seeded ones of texttype 1: 17 in "全部"
		final News news = openNews();
		final ListView list = (ListView) news.findViewById(R.id.list);
		// Item i is sent on day i, so "动态 12" is the newest and must head a newest-first page.
		portal.waitUntil(() -> rows(list).getCount() == 10);
		assertEquals("动态 12", title(list, 0));
		final View footer = news.findViewById(R.id.loadMoreButton);
		// The screen shows or hides the footer's parent rather than the button itself, so
		// visibility is read there.
		assertEquals(View.VISIBLE, ((View) footer.getParent()).getVisibility());

		footer.performClick();
		// At 17 rows everything is loaded, which is why the footer container must then be GONE.
		portal.waitUntil(() -> rows(list).getCount() == 17);
		assertEquals(View.GONE, ((View) footer.getParent()).getVisibility());

		// the banner: the two recommended items, one dot each
		portal.waitUntil(() -> news.findViewById(R.id.title_layout).getVisibility() == View.VISIBLE);
		assertEquals(2 + 2, ((android.support.v4.view.ViewPager) news.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(View.VISIBLE, news.findViewById(R.id.image1).getVisibility());
		assertEquals(View.GONE, news.findViewById(R.id.image2).getVisibility());

		// a row opens the article in WebviewActivity, ready to collect it
		rows(list).getView(0, null, list).findViewById(R.id.news_url).performClick();
		// getNextStartedActivity removes the intent Robolectric recorded for the click, so it must
		// be read right after that click and before anything else starts an activity.
		Intent opened = shadowOf(news).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("News", opened.getStringExtra("FromFlag"));
		assertEquals("x12", opened.getStringExtra("newsid"));
		assertEquals("http://web.portal.example/news/x12.html", opened.getStringExtra("url"));
		// Only the content_type field of the serialized item is checked, so the rest of dataJson
		// may change without breaking this test.
		assertTrue(opened.getStringExtra("dataJson").contains("\"content_type\":\"news\""));
	}

	@Test
	public void categoryTabsFilterAndAnEmptyOneSaysSo() throws Exception {
		final News news = openNews();
		final ListView list = (ListView) news.findViewById(R.id.list);
		// each category shown asks twice (the list and the recommended items): wait for both of each
		portal.waitUntil(() -> rows(list).getCount() == 5 && newsRequests() == 2);
		LinearLayout tabs = (LinearLayout) news.findViewById(R.id.category_layout);
		assertEquals("全部", tabName(tabs, 0));
		assertEquals("时政要闻", tabName(tabs, 1));
		// Tab 3 is the category with no items, used below for the empty case.
		assertEquals("理论学习", tabName(tabs, 3));

		tabs.getChildAt(1).performClick();
		portal.waitUntil(() -> rows(list).getCount() == 2 && newsRequests() == 4);
		assertEquals("乡村振兴产业项目集中签约", title(list, 1));

		tabs.getChildAt(3).performClick();
		portal.waitUntil(() -> news.getString(R.string.no_more_news).equals(ShadowToast.getTextOfLatestToast())
				&& newsRequests() == 6);
		// settle lets pending callbacks finish, so the zero count below is final and not a moment
		// before rows arrive.
		portal.settle();
		assertEquals(0, rows(list).getCount());

		// back to "全部": shown again from what was already loaded, without asking the server
		int asked = newsRequests();
		tabs.getChildAt(0).performClick();
		assertEquals(5, rows(list).getCount());
		portal.settle();
		assertEquals(asked, newsRequests());
	}

	@Test
	public void loadMoreAsksThePageAfterTheShownOnes() throws Exception {
		// With 27 items the pages hold 10, 20 and 27 rows, so page 3 exists for the broken-reply
		// part below.
		publishNews(22); // 27 in "全部"
		final News news = openNews();
		final ListView list = (ListView) news.findViewById(R.id.list);
		portal.waitUntil(() -> rows(list).getCount() == 10);
		final View footer = news.findViewById(R.id.loadMoreButton);
		footer.performClick();
		portal.waitUntil(() -> rows(list).getCount() == 20);
		// The eleventh row starts page 2, so it is kept to compare against the page fetched after
		// a refresh.
		String eleventh = title(list, 10);

		// after a refresh, "more" is page 2 again
		news.findViewById(R.id.button_update).performClick();
		portal.waitUntil(() -> rows(list).getCount() == 10);
		footer.performClick();
		portal.waitUntil(() -> rows(list).getCount() > 10);
		assertEquals(20, rows(list).getCount());
		assertEquals(eleventh, title(list, 10));

		// a page whose answer can't be read is asked for again
		final int[] broken = { 0 };
		// Only requests with pageIndex 3 get this reply, a 200 whose body is plain text and not
		// JSON. The counter records how often the page is asked for.
		portal.server().command("/get_sendnews.action", "pageIndex", "3", call -> {
			broken[0]++;
			call.text(200, "服务器忙");
		});
		footer.performClick();
		portal.waitUntil(() -> broken[0] == 1);
		// settle lets the failed reply be fully handled before the second click. A second ask for
		// page 3 shows the index did not move past the page that failed.
		portal.settle();
		footer.performClick();
		portal.waitUntil(() -> broken[0] == 2);
	}

	@Test
	public void aBannerAnswerAfterTheListKeepsTheListTotal() throws Exception {
		publishNews(12); // 17 in "全部"
		final int[] banners = { 0 };
		// Only the recommended request is delayed by 300 ms, and it comes back empty with total 0.
		// Its answer therefore lands after the list answer of the same category.
		portal.server().command("/get_sendnews.action", "recommend", "1", call -> {
			Thread.sleep(300); // nothing recommended, and it is said after the list
			call.json(Json.obj("ret", "true", "total", 0, "list", new java.util.ArrayList<Object>()));
			banners[0]++;
		});
		final News news = openNews();
		final LinearLayout tabs = (LinearLayout) news.findViewById(R.id.category_layout);
		final ListView list = (ListView) news.findViewById(R.id.list);
		portal.waitUntil(() -> rows(list).getCount() == 10 && banners[0] == 1);
		portal.settle();
		tabs.getChildAt(1).performClick();
		portal.waitUntil(() -> rows(list).getCount() == 2 && banners[0] == 2);
		portal.settle();

		tabs.getChildAt(0).performClick();
		// "全部" is redrawn from what was already loaded. Ten rows with the footer still visible
		// means the late banner reply's total of 0 did not replace the list's total of 17.
		assertEquals(10, rows(list).getCount());
		assertEquals(View.VISIBLE, ((View) news.findViewById(R.id.loadMoreButton).getParent()).getVisibility());
	}

	@Test
	public void leavingStopsTheBanner() throws Exception {
		MainTabActivity home = Session.login(portal, "zhangsan", "123456");
		// An ActivityController is used instead of Session.start so the test can itself drive
		// pause, stop and destroy.
		ActivityController<News> screen = Robolectric.buildActivity(News.class, Session.openModule(home, "news"))
				.setup();
		final News news = screen.get();
		portal.waitUntil(() -> news.findViewById(R.id.title_layout).getVisibility() == View.VISIBLE);
		// Once the banner is visible, the screen's handler has a message with what 1 queued. After
		// destroy none may remain, or the handler would keep running for a screen that is gone.
		assertTrue(news.handler.hasMessages(1));
		screen.pause().stop().destroy();
		assertFalse(news.handler.hasMessages(1));
	}

	/** News's own list requests (the home page asks another host for its hot list). */
	private int newsRequests() {
		// The key is the method, host and path string that PortalRule records. Requests to other
		// hosts, such as the home page's list, do not match it.
		return portal.count("POST app.example/get_sendnews.action");
	}

	@Test
	public void switchingSchoolReloadsCategoriesAndList() throws Exception {
		final News news = openNews();
		final LinearLayout tabs = (LinearLayout) news.findViewById(R.id.category_layout);
		// The school switch only becomes visible once the school list has loaded, so the test
		// waits before clicking it.
		portal.waitUntil(() -> news.findViewById(R.id.schoolopen).getVisibility() == View.VISIBLE);
		news.findViewById(R.id.schoolopen).performClick();
		assertTrue(news.schoolListPopUpWindow.isShowing());
		ListView schools = (ListView) news.schoolListPopUpWindow.getContentView();
		assertEquals(2, schools.getAdapter().getCount());

		// Position 1 is the second school. The popup closes and the title changes at once, while
		// the categories and the list reload asynchronously.
		schools.performItemClick(schools.getAdapter().getView(1, null, schools), 1, 1);
		assertTrue(!news.schoolListPopUpWindow.isShowing());
		assertEquals("南宁市第二中学-新闻", ((TextView) news.findViewById(R.id.title)).getText().toString());
		portal.waitUntil(() -> tabs.getChildCount() == 3 && "校务公开".equals(tabName(tabs, 2)));
		final ListView list = (ListView) news.findViewById(R.id.list);
		portal.waitUntil(() -> rows(list).getCount() == 5);
	}

	@Test
	public void aListReplyWithoutTotalLeavesTheScreenWorking() throws Exception {
		// a server that leaves out "total" (News's own host only; the home page keeps the real list)
		portal.server().handle("app.example", "/get_sendnews.action",
				call -> call.json(Json.obj("ret", "true", "list", new java.util.ArrayList<Object>())));
		final News news = openNews();
		// The wait is on the request itself, and settle then lets the reply be processed. The test
		// passes only if nothing throws, the list stays empty and back still finishes the screen.
		portal.waitUntil(() -> portal.server().requests().contains("POST app.example/get_sendnews.action"));
		portal.settle();
		assertEquals(0, rows((ListView) news.findViewById(R.id.list)).getCount());
		news.findViewById(R.id.back).performClick();
		assertTrue(news.isFinishing());
	}

	private News openNews() throws Exception {
		MainTabActivity home = Session.login(portal, "zhangsan", "123456");
		Intent intent = Session.openModule(home, "news");
		// The module's intent must target News and carry texttype "1", the same type publishNews
		// gives its items.
		assertEquals(News.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("texttype"));
		News news = Session.start(News.class, intent);
		assertEquals("新闻动态", ((TextView) news.findViewById(R.id.title)).getText().toString());
		return news;
	}

	/** n more texttype-1 news, as a publisher would have sent them: "动态 1" .. "动态 n", newest last. */
	private void publishNews(int n) {
		// Ids run x1 to xn and the day of sendtime is i, so the last item added is the newest.
		for (int i = 1; i <= n; i++) {
			Map<String, Object> item = Json.obj("id", "x" + i, "texttype", "1", "childtype", "102",
					"categoryname", "基层动态", "recommended", "0", "title", "动态 " + i, "summary", "",
					"contents", "", "picturePath", "", "url", "http://web.portal.example/news/x" + i + ".html",
					"sendtime", String.format("2024-06-%02d 08:00:00", i), "collect_count", 0,
					"share_count", 0, "praise_count", 0);
			portal.server().table("shell_news").add(item); // the news table of the news list (shell area)
		}
	}

	private static ListAdapter rows(ListView list) {
		// The cast holds because the list has a footer, which makes ListView wrap its adapter in a
		// HeaderViewListAdapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String title(ListView list, int position) {
		return ((TextView) rows(list).getView(position, null, list).findViewById(R.id.title)).getText().toString();
	}

	private static String tabName(LinearLayout tabs, int i) {
		return ((TextView) tabs.getChildAt(i).findViewById(R.id.name)).getText().toString();
	}
}
