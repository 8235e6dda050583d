/*
 * Checks the organisation members screen. Members are grouped under each branch of the user's
 * district committee, and a member row opens RousterCardActivity with the member passed as a
 * serialised StudyRouster. The server answer is also stored under ORG_MEMBER in the config
 * preferences. The second test depends on that stored answer: a second start shows the kept list
 * at once, and when the list holds one group, that group is already expanded.
 */
package com.campus.orgmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;
import com.mx.dj.bagui.activity.MainTabActivity;
import com.mx.dj.bagui.activity.RousterCardActivity;
import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.model.StudyRouster;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 11, org members: the grouped list, a member's card. */
@RunWith(RobolectricTestRunner.class)
public class OrgMembersActivityTest {

	@Rule
	public PortalRule portal = new PortalRule();

	@Test
	public void groupedListAndMemberCard() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		OrgMembersActivity a = Session.start(OrgMembersActivity.class, Session.openModule(tabs, "zuzhichengyuan"));
		final ExpandableListView tree = (ExpandableListView) a.findViewById(R.id.expand_listview);
		final ExpandableListAdapter adapter = tree.getExpandableListAdapter();
		// Groups arrive from the server asynchronously, so the adapter is polled until both
		// branches are present.
		portal.waitUntil(() -> adapter.getGroupCount() == 2);
		assertEquals("组织成员", ((TextView) a.findViewById(R.id.tv_title_content)).getText().toString());

		// one group per branch of zhangsan's district committee, with its members
		StudyGroup first = (StudyGroup) adapter.getGroup(0);
		StudyGroup second = (StudyGroup) adapter.getGroup(1);
		assertEquals("兴宁区机关第一党支部", first.getName());
		assertEquals(3, adapter.getChildrenCount(0));
		assertEquals("兴宁区机关第二党支部", second.getName());
		assertEquals(2, adapter.getChildrenCount(1));
		TextView count = (TextView) adapter.getGroupView(0, false, null, tree).findViewById(R.id.member_count);
		// The group header's count text follows its children count, so three members give 3人.
		assertEquals("3人", count.getText().toString());
		TextView nick = (TextView) adapter.getChildView(0, 1, false, null, tree).findViewById(R.id.nick);
		assertEquals("刘强", nick.getText().toString());
		// the answer is kept for the next opening
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
				.getString("ORG_MEMBER", "").contains("刘强"));

		// a member opens his card
		tree.expandGroup(0);
		// Children enter the flat list only once their group is expanded; after that, the packed
		// child position maps to the flat index the click needs.
		int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
		tree.performItemClick(null, flat, 0);
		Intent card = shadowOf(a).getNextStartedActivity();
		assertEquals(RousterCardActivity.class.getName(), card.getComponent().getClassName());
		StudyRouster r = (StudyRouster) card.getSerializableExtra("rouster");
		assertEquals("liuqiang", r.getJid());
		assertEquals("刘强", r.getNickName());
		assertEquals("兴宁区机关第一党支部", r.getORGNAME());
	}

	@Test
	public void singleCachedGroupOpensExpanded() throws Exception {
		// a district committee with one branch only: the list has a single group
		portal.server().table("org_orgs").removeIf(o -> "450102002".equals(o.get("code")));
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		Intent members = Session.openModule(tabs, "zuzhichengyuan");
		OrgMembersActivity first = Session.start(OrgMembersActivity.class, members);
		portal.waitUntil(() -> ((ExpandableListView) first.findViewById(R.id.expand_listview))
				.getExpandableListAdapter().getGroupCount() == 1);
		// the next opening shows the kept answer at once, its one group opened
		OrgMembersActivity again = Session.start(OrgMembersActivity.class, members);
		ExpandableListView tree = (ExpandableListView) again.findViewById(R.id.expand_listview);
		assertEquals(1, tree.getExpandableListAdapter().getGroupCount());
		assertTrue(tree.isGroupExpanded(0));
	}
}
