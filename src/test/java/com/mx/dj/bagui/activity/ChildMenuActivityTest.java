package com.mx.dj.bagui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.activity.WebviewActivity;
import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;

import java.io.File;
import java.net.URLEncoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
		assertEquals(0, intent.getIntExtra("grouptype", -1));
		final ChildMenuActivity menu = Session.start(ChildMenuActivity.class, intent);

		assertEquals("便民服务", ((TextView) menu.findViewById(R.id.tv_menu_name)).getText().toString());
		final GridView grid = (GridView) menu.findViewById(R.id.data_gridview);
		assertEquals(3, grid.getNumColumns());
		assertEquals(6, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("办事指南", ((TextView) first.findViewById(R.id.name)).getText().toString());
		// no hot list and no slideshow are configured for this group
		assertEquals(View.GONE, menu.findViewById(R.id.lv_hot).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.title_layout).getVisibility());

		// the icon is downloaded once into the cache and then drawn from it
		final File icon = new File(Environment.getExternalStorageDirectory(), "dj_bagui/subpic/"
				+ URLEncoder.encode(URLEncoder.encode("http://app.portal.example/icons/service.png", "UTF-8"), "UTF-8"));
		portal.waitUntil(icon::isFile);
		portal.waitUntil(() -> ((ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.image))
				.getDrawable() instanceof BitmapDrawable);

		// the "url" child opens its page
		grid.performItemClick(first, 0, 0);
		Intent opened = shadowOf(menu).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("办事指南", opened.getStringExtra("title"));
		assertEquals("http://web.portal.example/guide.html", opened.getStringExtra("url"));

		menu.findViewById(R.id.back).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void columnsFollowGrouptype() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		String[] types = { "group1", "group2", "group3", "group4" };
		int[] children = { 3, 3, 3, 2 }; // group2: refreshMySub drops the listed "nongjidingyue" item
		for (int i = 0; i < types.length; i++) {
			Intent intent = Session.openModule(tabs, types[i]);
			assertEquals(i + 1, intent.getIntExtra("grouptype", -1));
			ChildMenuActivity menu = Session.start(ChildMenuActivity.class, intent);
			GridView grid = (GridView) menu.findViewById(R.id.data_gridview);
			assertEquals(types[i], i + 1, grid.getNumColumns());
			assertEquals(types[i], children[i], grid.getAdapter().getCount());
			// grouptype 1..4 draws the picture cell without dividers
			View cell = grid.getAdapter().getView(0, null, grid);
			assertNotNull(cell.findViewById(R.id.image));
			assertEquals(View.INVISIBLE, cell.findViewById(R.id.tv_right_line).getVisibility());
		}
	}
}
