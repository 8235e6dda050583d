/*
 * Drives the resource browsing screen end to end under Robolectric, and its static helpers are
 * reused by WebviewActivityTest. The helpers log in, open the "resource" module, wait for the
 * first page, and then read and tap list rows through the ListView's adapter. That adapter carries
 * one header row (the carousel) and one footer row ("more"), so an item's list position is its
 * index plus one and the item count is the adapter count minus two. The first test covers the
 * title, paging, the category menu and opening a resource. The second checks that the carousel's
 * queued messages are gone once the activity is destroyed.
 */
package com.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;
import com.mx.dj.bagui.activity.MainTabActivity;
import com.mx.torvazo.model.ResourceItem;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import portal.Json;
import portal.WebviewEndpoints;

/** Issue 8's resource module job: categories, the list and its pages, opening a resource. */
@RunWith(RobolectricTestRunner.class)
public class ResourceExplorerActivityTest {

	@Rule
	public PortalRule portal = new PortalRule();

	/** Logs in as zhangsan and opens the "resource" module from the module list; waits for its first page. */
	static ResourceExplorerActivity openExplorer(PortalRule portal) throws Exception {
		// Logs in with the seeded credentials on every call, so each explorer gets its own fresh
		// tab screen.
		return openExplorer(portal, Session.login(portal, "zhangsan", "123456"));
	}

	/**
	 * Overload for callers that already hold a logged-in tab screen, for example one whose
	 * background service has already loaded the roster. It returns only once at least one item row
	 * exists, so callers can index rows right away.
	 */
	static ResourceExplorerActivity openExplorer(PortalRule portal, MainTabActivity tabs) throws Exception {
		Intent intent = Session.openModule(tabs, "resource");
		final ResourceExplorerActivity rea = Session.start(ResourceExplorerActivity.class, intent);
		portal.waitUntil(() -> items(rea) > 0);
		return rea;
	}

	/** The rows of the list (without the carousel header and the "more" footer). */
	static int items(ResourceExplorerActivity rea) {
		ListAdapter a = ((ListView) rea.findViewById(R.id.list)).getAdapter();
		// A null adapter means the list has not been filled yet, so it counts as 0 rows. Otherwise
		// the header and footer are subtracted: an adapter count of 12 gives 10 items.
		return a == null ? 0 : a.getCount() - 2;
	}

	static ResourceItem item(ResourceExplorerActivity rea, int i) {
		// i is the zero-based item index, and the +1 skips the carousel header, so item 0 sits at
		// adapter position 1.
		return (ResourceItem) ((ListView) rea.findViewById(R.id.list)).getAdapter().getItem(i + 1);
	}

	/** Taps the row of resource resId as a person does and starts the web view it asks for. */
	static WebviewActivity openResource(ResourceExplorerActivity rea, String resId) {
		ListView list = (ListView) rea.findViewById(R.id.list);
		for (int i = 0; i < items(rea); i++) {
			// Matches rows on getResIdl and scans only the rows loaded so far, so a resource on a
			// page not yet fetched is not found.
			if (resId.equals(item(rea, i).getResIdl())) {
				// Position and id are both the adapter position i + 1, which is the row a person
				// would tap. No row view is passed.
				list.performItemClick(null, i + 1, i + 1);
				// The click only records the intent in the shadow. This takes that intent and
				// actually starts the web view with it.
				return Session.start(WebviewActivity.class, shadowOf(rea).getNextStartedActivity());
			}
		}
		// Fails the test and names the missing id.
		throw new AssertionError("no row for " + resId);
	}

	@Test
	public void resourceModuleListsCategoriesPagesAndOpens() throws Exception {
		// 8 more resources of the module's category "1001" (r1..r5 are seeded): two pages of 10;
		// one with an empty count, which the server may send
		for (int i = 1; i <= 8; i++) {
			// Adds eight rows in category 1001 to the five seeded ones, giving 13 matches. x8 gets
			// an empty resPraise so the test can check how an empty count is read.
			portal.server().table(WebviewEndpoints.RESOURCES).add(Json.obj("resId", "x" + i, "bookCode", "nyfl",
					"classifyId", "1001", "subId", "100101", "typeName", "视频", "tuijian", "0", "resName",
					"稻田管理第" + i + "讲", "resDesc", "", "resUrl", "upload/res/x" + i + ".mp4", "resImg",
					"upload/resimg/x" + i + ".png", "resCollection", 0, "resRelay", 0, "resPraise", i == 8 ? "" : 1));
		}
		final ResourceExplorerActivity rea = openExplorer(portal);
		assertEquals("培训课件", ((TextView) rea.findViewById(R.id.content_info)).getText().toString());
		// The first page is capped at 10 even though 13 rows match.
		assertEquals(10, items(rea));
		// the carousel: the recommended ones of the category (r1, r3), wrapped around
		final ViewPager pager = (ViewPager) rea.findViewById(R.id.pager);
		// The test expects 4 carousel pages: the two recommended items plus their wrapped-around
		// copies.
		portal.waitUntil(() -> pager.getAdapter().getCount() == 4);

		ListView list = (ListView) rea.findViewById(R.id.list);
		// The footer is the last adapter position. getView builds its view so the test can reach
		// the load-more button.
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.findViewById(R.id.loadMoreButton).performClick();
		// The second page brings the remaining 3 rows: 10 + 3 = 13.
		portal.waitUntil(() -> items(rea) == 13);
		assertEquals("x8", item(rea, 12).getResIdl());
		// x8's empty praise count is shown as 0, while x7 at index 11 keeps its 1.
		assertEquals(0, item(rea, 12).getSupportCount());
		assertEquals(1, item(rea, 11).getSupportCount());

		// the categories of the book, then one sub category
		rea.findViewById(R.id.menu_btn).performClick();
		final LinearLayout sort = (LinearLayout) rea.findViewById(R.id.resource_sort);
		// The menu's categories load asynchronously, so the test waits until both category blocks
		// are present.
		portal.waitUntil(() -> sort.getChildCount() == 2);
		assertEquals("种植养殖", ((TextView) sort.getChildAt(0).findViewById(R.id.title)).getText().toString());
		assertEquals("农机农技", ((TextView) sort.getChildAt(1).findViewById(R.id.title)).getText().toString());
		GridView grid = (GridView) sort.getChildAt(0).findViewById(R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());
		// Grid position 1 is the second sub category. The list then reloads with only that sub
		// category's two resources.
		grid.performItemClick(null, 1, 1); // 畜牧防疫: r3, r4
		portal.waitUntil(() -> items(rea) == 2);
		assertEquals("畜牧防疫-资源", ((TextView) rea.findViewById(R.id.content_info)).getText().toString());
		assertEquals(View.VISIBLE, rea.findViewById(R.id.list).getVisibility());

		// open one: the web view of the resource's page
		WebviewActivity web = openResource(rea, "r3");
		Intent opened = web.getIntent();
		assertEquals("资源浏览", opened.getStringExtra("title"));
		assertEquals("http://app.example/rms/upload/res/r3.pdf", opened.getStringExtra("url"));
		assertEquals("r3", opened.getStringExtra("resid"));
		String loaded = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		// The loaded address is the resource URL with terminal=m and further query parameters
		// appended.
		assertTrue(loaded, loaded.startsWith("http://app.example/rms/upload/res/r3.pdf?terminal=m&"));
		// Fetches that address over HTTP to check that the served page is the resource's own.
		assertTrue(WebviewActivityTest.get(loaded).contains("生猪养殖防疫手册"));
		assertEquals(View.VISIBLE, web.findViewById(R.id.resource_bottom).getVisibility());
		// The dataJson extra carries the resource as JSON, and its content_id equals the resId.
		Map<String, Object> r3 = Json.map(Json.parse(opened.getStringExtra("dataJson")));
		assertEquals("r3", Json.str(r3, "content_id"));
	}

	@Test
	public void carouselStopsWhenTheScreenCloses() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		// Uses an ActivityController instead of Session.start so the test can drive the lifecycle
		// through destroy.
		ActivityController<ResourceExplorerActivity> screen = Robolectric.buildActivity(ResourceExplorerActivity.class,
				Session.openModule(tabs, "resource")).setup();
		final ResourceExplorerActivity rea = screen.get();
		final ViewPager pager = (ViewPager) rea.findViewById(R.id.pager);
		// Waits for both the carousel pages and a pending message with what 1 on the activity's
		// handler, so there is a queued message to see removed.
		portal.waitUntil(() -> pager.getAdapter().getCount() == 4 && rea.handler.hasMessages(1));
		screen.pause().stop().destroy();
		// After pause, stop and destroy, no message with what 1 may remain queued.
		assertFalse(rea.handler.hasMessages(1));
	}
}
