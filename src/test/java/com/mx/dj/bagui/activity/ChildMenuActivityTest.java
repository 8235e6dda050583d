/*
 * Checks the child menu screen that is reached from the home module list. After a login,
 * openModule starts ChildMenuActivity with a grouptype extra, and the tests read its grid, its
 * slideshow pager and its hot list. Data comes from the server's seeded tables, which a test may
 * extend before logging in, and background loads are awaited with waitUntil. The first test
 * follows a group through icon caching and a child click, the second checks the slideshow's page
 * count and its stop on destroy, and the third checks how grouptype sets the grid's columns.
 */
package com.mx.dj.bagui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.WebviewActivity;
import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;
import com.mx.torvazo.utils.PreferencesUtils;

import java.io.File;
import java.net.URLEncoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import portal.Json;

/** Issue 7: a group module opens its child menu, a child opens its screen, columns follow grouptype. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real bitmap decoding: a missing cache file decodes to null
public class ChildMenuActivityTest {

	@Rule
	public PortalRule portal = new PortalRule();

	@Test
	public void groupOpensChildMenuAndChildOpensItsScreen() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		Intent intent = Session.openModule(tabs, "group");
		assertEquals(ChildMenuActivity.class.getName(), intent.getComponent().getClassName());
		// Grouptype 0 belongs to the plain group module; the column test below covers values 1 to
		// 4.
		assertEquals(0, intent.getIntExtra("grouptype", -1));
		final ChildMenuActivity menu = Session.start(ChildMenuActivity.class, intent);

		assertEquals("便民服务", ((TextView) menu.findViewById(R.id.tv_menu_name)).getText().toString());
		final GridView grid = (GridView) menu.findViewById(R.id.data_gridview);
		assertEquals(3, grid.getNumColumns());
		assertEquals(6, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("办事指南", ((TextView) first.findViewById(R.id.name)).getText().toString());

		// the icon is downloaded once into the cache and then drawn from it
		final File icon = new File(Environment.getExternalStorageDirectory(), "dj_bagui/subpic/"
				+ URLEncoder.encode(URLEncoder.encode("http://app.portal.example/icons/service.png", "UTF-8"), "UTF-8"));
		// The expected cache name URL-encodes the icon address twice. The first wait confirms the
		// download, and the second confirms that a freshly built cell then shows the icon as a
		// bitmap.
		portal.waitUntil(icon::isFile);
		portal.waitUntil(() -> ((ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.image))
				.getDrawable() instanceof BitmapDrawable);

		// the "url" child opens its page
		grid.performItemClick(first, 0, 0);
		// performItemClick calls the item listener directly, so the started intent is already
		// recorded when it is read here.
		Intent opened = shadowOf(menu).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("办事指南", opened.getStringExtra("title"));
		assertEquals("http://web.portal.example/guide.html", opened.getStringExtra("url"));

		menu.findViewById(R.id.back).performClick();
		// The back button finishes the menu rather than starting another screen.
		assertTrue(menu.isFinishing());
	}

	@Test
	public void slideshowBeyondSixSlidesAndHotList() throws Exception {
		// Each added row's send time rises with i, so the row with id x5 becomes the newest item.
		for (int i = 1; i <= 5; i++) { // with the 5 seeded ones: 10 news, the slideshow asks for 8
			portal.server().table("shell_news").add(Json.obj("id", "x" + i, "texttype", "1", "childtype", "102",
					"recommended", "0", "title", "动态 " + i, "picturePath", "", "url",
					"http://web.portal.example/news/x" + i + ".html", "sendtime", "2024-06-0" + i + " 08:00:00"));
		}
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		ActivityController<ChildMenuActivity> screen = Robolectric.buildActivity(ChildMenuActivity.class,
				Session.openModule(tabs, "group")).setup();
		ChildMenuActivity menu = screen.get();
		final ViewPager pager = (ViewPager) menu.findViewById(R.id.pager);
		// Eight slides plus two extra pages, which is also why page 1 rather than page 0 holds the
		// first slide.
		portal.waitUntil(() -> pager.getAdapter().getCount() == 8 + 2);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.title_layout).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.image5).getVisibility());
		// page 1 is the first slide, the newest news item; it opens as a news article
		View slide = (View) pager.getAdapter().instantiateItem(pager, 1);
		assertEquals("动态 5", ((TextView) slide.findViewById(R.id.title_name)).getText().toString());
		slide.findViewById(R.id.image).performClick();
		Intent opened = shadowOf(menu).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), opened.getComponent().getClassName());
		// FromFlag "News" with a newsid opens the page as a news article keyed by its id, not as a
		// plain address.
		assertEquals("News", opened.getStringExtra("FromFlag"));
		assertEquals("x5", opened.getStringExtra("newsid"));

		// the group's hot list: its 3 newest news
		final ListView hot = (ListView) menu.findViewById(R.id.lv_hot);
		assertEquals(View.VISIBLE, hot.getVisibility());
		portal.waitUntil(() -> hot.getAdapter().getCount() == 3);

		// leaving the menu ends the slideshow's loop
		assertTrue(menu.handler.hasMessages(1));
		// The slideshow keeps a message with what 1 queued on the screen's handler; destroying the
		// screen has to remove it so no tick runs after the activity is gone.
		screen.pause().stop().destroy();
		assertFalse(menu.handler.hasMessages(1));
	}

	@Test
	public void columnsFollowGrouptype() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		// a subscription made in the subscription screen shows in the menu that holds "dingyue"
		PreferencesUtils.putSharePre(tabs, "agriculture_business", "100201,农机安全");
		String[] types = { "group1", "group2", "group3", "group4" };
		int[] children = { 3, 4, 3, 2 }; // group2: its listed "nongjidingyue" item gives way to the subscription
		// Modules group1 to group4 carry grouptype 1 to 4, and each grid has as many columns as
		// its grouptype, so the index i drives both checks.
		for (int i = 0; i < types.length; i++) {
			Intent intent = Session.openModule(tabs, types[i]);
			assertEquals(i + 1, intent.getIntExtra("grouptype", -1));
			ChildMenuActivity menu = Session.start(ChildMenuActivity.class, intent);
			final GridView grid = (GridView) menu.findViewById(R.id.data_gridview);
			// The module type is the assertion message, so a failure names the module that broke.
			assertEquals(types[i], i + 1, grid.getNumColumns());
			assertEquals(types[i], children[i], grid.getAdapter().getCount());
			// grouptype 1..4 draws the picture cell without dividers
			View cell = grid.getAdapter().getView(0, null, grid);
			assertNotNull(cell.findViewById(R.id.image));
			// INVISIBLE hides the divider but keeps its space in the cell's layout.
			assertEquals(View.INVISIBLE, cell.findViewById(R.id.tv_right_line).getVisibility());
			if (i == 1) { // the subscription cell has no icon of its own: the server names its sub classify's poster
				// Index 3 is the last of group2's four cells, the place taken by the subscription
				// saved in preferences.
				final View sub = grid.getAdapter().getView(3, null, grid);
				assertEquals("农机安全", ((TextView) sub.findViewById(R.id.name)).getText().toString());
				// Each poll rebuilds the cell, passing the old view as convertView, and compares
				// the image view's tag with the poster address the server gives for the
				// subscription.
				portal.waitUntil(() -> "http://app.portal.example/icons/farm.png".equals(
						grid.getAdapter().getView(3, sub, grid).findViewById(R.id.image).getTag()));
			}
		}
	}
}
