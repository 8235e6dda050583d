/*
 * Walks the organisation map from the top level down through a city committee to a district's
 * branches and back, checking the title and row names at each level. Only the top-level
 * OrgMapActivity queries the server; deeper levels are built from the answer already loaded, which
 * the final request count of one confirms. The helpers render adapter views directly so that text
 * can be read without a laid-out screen.
 */
package com.campus.orgmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.publish.PublishListActivity;
import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;
import com.mx.dj.bagui.activity.MainTabActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 11, org map: browse down two levels and back; open an organisation's publications. */
@RunWith(RobolectricTestRunner.class)
public class OrgMapActivityTest {

	@Rule
	public PortalRule portal = new PortalRule();

	@Test
	public void browseTwoLevelsBackAndOpenPublications() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		OrgMapActivity top = Session.start(OrgMapActivity.class, Session.openModule(tabs, "zuzhitu"));
		final ListView list = (ListView) top.findViewById(R.id.common_list);
		// Both top-level organisations must load before any row can be rendered.
		portal.waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("组织图", title(top));
		assertEquals("中共南宁市委员会", name(list, 0));
		assertEquals("中共柳州市委员会", name(list, 1));

		// level 1: the city committee's districts, from the answer already in hand
		row(list, 0).performClick();
		OrgMapActivity city = Session.start(OrgMapActivity.class, shadowOf(top).getNextStartedActivity());
		ListView cityList = (ListView) city.findViewById(R.id.common_list);
		assertEquals("中共南宁市委员会", title(city));
		// No wait is needed at this level: the count is already 2 right after start, because
		// nothing is fetched.
		assertEquals(2, cityList.getAdapter().getCount());
		assertEquals("中共南宁市兴宁区委员会", name(cityList, 0));

		// level 2: the district's branches, which have no children: no arrow, a click opens nothing
		row(cityList, 0).performClick();
		OrgMapActivity district = Session.start(OrgMapActivity.class, shadowOf(city).getNextStartedActivity());
		ListView branches = (ListView) district.findViewById(R.id.common_list);
		assertEquals("中共南宁市兴宁区委员会", title(district));
		assertEquals("兴宁区机关第一党支部", name(branches, 0));
		assertEquals("兴宁区机关第二党支部", name(branches, 1));
		View leaf = row(branches, 1);
		// A branch without children hides its arrow with INVISIBLE, which keeps its space, and
		// clicking the row starts nothing.
		assertEquals(View.INVISIBLE, leaf.findViewById(R.id.iv_more).getVisibility());
		leaf.performClick();
		assertNull(shadowOf(district).getNextStartedActivity());

		// "查看" opens the branch's publications as module zuzhitu's module_data configures
		leaf.findViewById(R.id.btn_enter).performClick();
		// The extras come from the zuzhitu module's module_data, so changing that configuration
		// changes what this test expects.
		Intent pubs = shadowOf(district).getNextStartedActivity();
		assertEquals(PublishListActivity.class.getName(), pubs.getComponent().getClassName());
		assertEquals("orgpublish", pubs.getStringExtra("type"));
		assertEquals("450102002", pubs.getStringExtra("orgid"));
		assertEquals(1, pubs.getIntExtra("from", 0));

		// back, level by level; only the top level asked the server
		district.findViewById(R.id.back).performClick();
		// back finishes only the current level; the city level stays until its own back is
		// pressed.
		assertTrue(district.isFinishing());
		city.findViewById(R.id.back).performClick();
		assertTrue(city.isFinishing());
		portal.settle();
		// settle drains pending work first, so any late request from a lower level would be
		// counted.
		assertEquals(1, portal.count("POST web.portal.example/queryOrgs.action"));
	}

	private static String title(OrgMapActivity a) {
		return ((TextView) a.findViewById(R.id.content_info)).getText().toString();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String name(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.tv_org_name)).getText().toString();
	}
}
