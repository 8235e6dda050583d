/*
 * Tests the collection screen end to end under Robolectric. The user collects items in
 * WebviewActivity, the server records them as rows in its business_collects table, and
 * MyCollectionActivity lists, opens and deletes them. Each test logs in first, then reaches
 * screens through Session.openModule and Session.start. Server answers arrive asynchronously, so
 * each test waits on portal.waitUntil before it asserts. The helpers keep that order:
 * collectButton waits for the collectStatus request before reading the button, openMine waits for
 * exactly one row, and rows unwraps the list's adapter so counts cover data rows only.
 */
package com.campus.myinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.ResourceExplorerActivity;
import com.campus.activity.WebviewActivity;
import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;
import com.mx.dj.bagui.activity.MainTabActivity;
import com.mx.torvazo.model.ResourceItem;
import com.mx.torvazo.news.News;
import com.mx.torvazo.utils.PreferencesUtils;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import portal.Json;

/** Issue 7: collect a news item or a resource in WebviewActivity, find it under 我的收藏, open it, delete it
 * (also issue 8's collect / uncollect in WebviewActivity). */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

	/**
	 * Provides the server that the tests seed and inspect directly through
	 * portal.server().table(...).
	 */
	@Rule
	public PortalRule portal = new PortalRule();

	@Test
	public void collectedNewsIsListedOpensAndDeletes() throws Exception {
		MainTabActivity home = Session.login(portal, "zhangsan", "123456");
		// someone else's collection, which zhangsan must not see
		collects().add(Json.obj("id", "l1", "usercode", "lisi", "content_type", "news", "content_id", "n2",
				"title", "城东社区开展志愿服务活动", "pic_url", "", "content", "", "url", "http://web.portal.example/news/n2.html"));

		// the newest news item, opened from the news module
		News news = Session.start(News.class, Session.openModule(home, "news"));
		final ListView newsList = (ListView) news.findViewById(R.id.list);
		// Row 0 is clicked next, so it must hold loaded data first; the raw adapter's count may
		// include list header or footer views.
		portal.waitUntil(() -> newsList.getAdapter().getCount() > 1);
		newsList.getAdapter().getView(0, null, newsList).findViewById(R.id.news_url).performClick();
		// The click only records an Intent; Session.start builds the activity from it so that the
		// page actually runs.
		final WebviewActivity page = Session.start(WebviewActivity.class, shadowOf(news).getNextStartedActivity());
		final TextView collect = collectButton(page);

		// collect, uncollect, collect again: the server keeps one row for zhangsan
		page.findViewById(R.id.resource_resotre_layout).performClick();
		// The label switching to 取消收藏 is the sign that the server answered, so the toast is read
		// only after this wait.
		portal.waitUntil(() -> "取消收藏".equals(collect.getText().toString()));
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.resource_resotre_layout).performClick();
		portal.waitUntil(() -> "收藏".equals(collect.getText().toString()));
		// After uncollecting, the page sets result code 2 for its caller, and the table keeps only
		// the other user's row.
		assertEquals(2, shadowOf(page).getResultCode());
		assertEquals(1, collects().size());
		page.findViewById(R.id.resource_resotre_layout).performClick();
		portal.waitUntil(() -> "取消收藏".equals(collect.getText().toString()));
		// Collecting again adds a new row, so the table holds two rows again: one for each user.
		assertEquals(2, collects().size());

		// 我的收藏 lists it (and only zhangsan's)
		MyCollectionActivity screen = openMine(home);
		ListView list = (ListView) screen.findViewById(R.id.lv_collection);
		// openMine already saw exactly one row, so the other user's collection is filtered out and
		// row 0 is the article collected above.
		View row = rows(list).getView(0, null, list);
		assertEquals("全区基层党组织书记培训班开班", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("新闻", ((TextView) row.findViewById(R.id.type)).getText().toString());

		// it opens as the article it was
		row.performClick();
		// A news item opens with a plain startActivity, while a resource in the next test opens
		// for a result.
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("n1", opened.getStringExtra("newsid"));
		assertEquals("http://web.portal.example/news/n1.html", opened.getStringExtra("url"));

		// and deletes after the question
		deleteFirst(screen);
		assertEquals(1, collects().size());
		// Only the other user's row survives, which shows the delete removed the right row.
		assertEquals("lisi", Json.str(collects().get(0), "usercode"));
	}

	@Test
	public void collectedResourceIsListedAsResourceAndDeletes() throws Exception {
		MainTabActivity home = Session.login(portal, "zhangsan", "123456");
		final ResourceExplorerActivity explorer = Session.start(ResourceExplorerActivity.class,
				Session.openModule(home, "resource"));
		final ListView resources = (ListView) explorer.findViewById(R.id.list);
		// More than two rows must be present so that position 1 exists; performItemClick is given
		// position and id 1 with no view.
		portal.waitUntil(() -> resources.getAdapter().getCount() > 2);
		resources.performItemClick(null, 1, 1);
		WebviewActivity page = Session.start(WebviewActivity.class, shadowOf(explorer).getNextStartedActivity());
		final TextView collect = collectButton(page);
		page.findViewById(R.id.resource_resotre_layout).performClick();
		portal.waitUntil(() -> "取消收藏".equals(collect.getText().toString()));
		// The new row is the only one in the table, so index 0 is the collected resource.
		assertEquals("resource", Json.str(collects().get(0), "content_type"));

		MyCollectionActivity screen = openMine(home);
		ListView list = (ListView) screen.findViewById(R.id.lv_collection);
		View row = rows(list).getView(0, null, list);
		assertEquals("资源", ((TextView) row.findViewById(R.id.type)).getText().toString());

		// it opens as the app's own resource page, with its bottom bar; uncollecting there drops it from the list
		row.performClick();
		// Resources open for a result, so this intent comes from the pending for-result record
		// rather than getNextStartedActivity.
		Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
		WebviewActivity again = Session.start(WebviewActivity.class, opened);
		String loaded = shadowOf((WebView) again.findViewById(R.id.webview)).getLastLoadedUrl();
		// The loaded URL is the stored url followed by terminal and userCode query parameters, so
		// the page is shown for the logged-in user.
		assertTrue(loaded, loaded.startsWith(Json.str(collects().get(0), "url") + "?terminal=m&userCode=zhangsan"));
		assertTrue(loaded, loaded.contains("&newtype=html"));
		assertEquals(View.VISIBLE, again.findViewById(R.id.resource_bottom).getVisibility());
		final TextView uncollect = (TextView) again.findViewById(R.id.resource_resotre_text);
		// The reopened page asks the server for the status again; clicking before the label reads
		// 取消收藏 would collect instead of uncollect.
		portal.waitUntil(() -> "取消收藏".equals(uncollect.getText().toString()));
		again.findViewById(R.id.resource_resotre_layout).performClick();
		portal.waitUntil(() -> "收藏".equals(uncollect.getText().toString()));
		assertEquals(0, collects().size());
		// Passes the page's result code back to the screen through receiveResult; the empty list
		// afterwards shows that the screen drops the row on that result.
		shadowOf(screen).receiveResult(opened, shadowOf(again).getResultCode(), null);
		assertEquals(0, rows(list).getCount());
	}

	@Test
	public void failedLoadMoreIsAskedForAgain() throws Exception {
		MainTabActivity home = Session.login(portal, "zhangsan", "123456");
		// Seeds twelve items with time values 99 down to 88, so item 1 is the newest, a page of
		// ten ends at item 10, and items 11 and 12 fall on page two.
		for (int i = 1; i <= 12; i++) {
			collects().add(Json.obj("id", "c" + i, "usercode", "zhangsan", "content_type", "news", "content_id", "n" + i,
					"title", "收藏" + i, "pic_url", "", "content", "", "url", "http://web.portal.example/news/n" + i
							+ ".html", "time", 100L - i));
		}
		MyCollectionActivity screen = Session.start(MyCollectionActivity.class, Session.openModule(home, "person_favorite"));
		final ListView list = (ListView) screen.findViewById(R.id.lv_collection);
		portal.waitUntil(() -> rows(list).getCount() == 10);
		// The last adapter position is the list footer, and its content view is the load-more
		// control.
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
				.findViewById(R.id.xlistview_footer_content);

		// page 2 fails (the session is gone), then is asked for again
		String token = PreferencesUtils.getSharePreStr(screen, "EncodeStr");
		// Overwriting the stored EncodeStr makes the next request fail, which the screen reports
		// with a toast; the saved token is put back so that the retry succeeds.
		PreferencesUtils.putSharePre(screen, "EncodeStr", "expired");
		more.performClick();
		portal.waitUntil(() -> "获取收藏列表失败".equals(ShadowToast.getTextOfLatestToast()));
		PreferencesUtils.putSharePre(screen, "EncodeStr", token);
		more.performClick();
		portal.waitUntil(() -> rows(list).getCount() == 12);
		// Index 10 is the first row of page two, so the failed request did not skip or repeat a
		// page.
		assertEquals("收藏11", ((ResourceItem) rows(list).getItem(10)).getTitle());
	}

	/** WebviewActivity's collect button, once the server told the page is not collected yet. */
	private TextView collectButton(WebviewActivity page) throws Exception {
		final TextView collect = (TextView) page.findViewById(R.id.resource_resotre_text);
		// Waits until the page has sent collectStatus, then settle lets the answer apply; reading
		// earlier could see the initial label instead of the server's.
		portal.waitUntil(() -> portal.server().requests().toString().contains("collectStatus"));
		portal.settle();
		assertEquals("收藏", collect.getText().toString());
		return collect;
	}

	/** 我的收藏 from the "me" modules, once it shows one item. */
	private MyCollectionActivity openMine(MainTabActivity home) throws Exception {
		Intent mine = Session.openModule(home, "person_favorite");
		// Checks the module's target before starting it, so a wrong module mapping fails here
		// rather than at a cast.
		assertEquals(MyCollectionActivity.class.getName(), mine.getComponent().getClassName());
		MyCollectionActivity screen = Session.start(MyCollectionActivity.class, mine);
		final ListView list = (ListView) screen.findViewById(R.id.lv_collection);
		// Exactly one row, since callers rely on the other user's rows being hidden.
		portal.waitUntil(() -> rows(list).getCount() == 1);
		return screen;
	}

	/** Deletes the first row as a person does: its delete button, then "确定". */
	private void deleteFirst(MyCollectionActivity screen) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.lv_collection);
		rows(list).getView(0, null, list).findViewById(R.id.btn_delete).performClick();
		// Delete asks for confirmation first, and the row is removed only after the positive
		// button is pressed.
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		portal.waitUntil(() -> "删除收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(list).getCount());
		// With no rows left, the screen shows its empty-state layout.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_nomessage).getVisibility());
	}

	private List<Map<String, Object>> collects() {
		// Returns the table itself, so additions here seed the server and reads reflect its
		// current rows.
		return portal.server().table("business_collects");
	}

	private static ListAdapter rows(ListView list) {
		// ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added;
		// unwrapping keeps counts and positions to data rows.
		ListAdapter a = list.getAdapter();
		return a instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}
}
