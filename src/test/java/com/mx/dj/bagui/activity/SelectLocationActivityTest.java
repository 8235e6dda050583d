/*
 * Checks the area picker when the expert list opens it: the right-hand list puts a "全部" row before
 * the areas it loads, so two loaded areas show as three rows. Clicking a real area opens the next
 * level with that area's id as "fid" and leaves the picker open. Clicking "全部" finishes the picker
 * with areaid "-1", the answer that means every area.
 */
package com.mx.dj.bagui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;
import com.mx.torvazo.model.LocationItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The area picker's expert-list mode: a "全部" row first, then the loaded areas. */
@RunWith(RobolectricTestRunner.class)
public class SelectLocationActivityTest {

	@Rule
	public PortalRule portal = new PortalRule();

	@Test
	public void expertModeKeepsAllRowAboveLoadedAreas() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectLocationActivity.class)
				.putExtra("from", "ExpertListActivity");
		SelectLocationActivity a = Session.start(SelectLocationActivity.class, intent);
		final ListView list = (ListView) a.findViewById(R.id.listview_right);
		// Three rows: the "全部" row plus the two areas loaded from the server.
		portal.waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("全部", ((LocationItem) list.getAdapter().getItem(0)).areaname);
		// the first real area opens its sub-areas instead of answering "all"
		list.performItemClick(null, 1, 1);
		assertFalse(a.isFinishing());
		assertEquals("450000", shadowOf(a).getNextStartedActivity().getStringExtra("fid"));
		// Row 0 is the "全部" row, and clicking it is what finishes the picker.
		list.performItemClick(null, 0, 0);
		assertTrue(a.isFinishing());
		assertEquals("-1", shadowOf(a).getResultIntent().getStringExtra("areaid"));
	}
}
