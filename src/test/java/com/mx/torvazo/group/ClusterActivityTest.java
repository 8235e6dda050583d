/*
 * Checks the group screen's ExpandableListView. Opened from "qunzu" it lists only the groups the
 * user belongs to, and expanding a group loads its members; opened with a "cluster_type" extra it
 * lists only groups of that kind. Each adapter is fetched once and then polled, since groups and
 * members arrive from the server after the screen starts.
 */
package com.mx.torvazo.group;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;
import com.mx.dj.bagui.activity.MainTabActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 12: my groups and their members, from the module list ("qunzu") and of one kind. */
@RunWith(RobolectricTestRunner.class)
public class ClusterActivityTest {

	@Rule
	public PortalRule portal = new PortalRule();

	@Test
	public void myGroupsOpenToTheirMembers() throws Exception {
		MainTabActivity home = Session.login(portal, "zhangsan", "123456");
		ClusterActivity screen = Session.start(ClusterActivity.class, Session.openModule(home, "qunzu"));
		final ExpandableListView groups = (ExpandableListView) screen.findViewById(R.id.elv_groups);
		// Fetched once and polled below, because the groups load after the screen has started.
		final ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		// Two groups, because groups without this user are left out.
		portal.waitUntil(() -> adapter.getGroupCount() == 2); // 农机手互助群 is not mine
		TextView name = (TextView) adapter.getGroupView(1, false, null, groups).findViewById(R.id.tv_name);
		assertEquals("种植户交流群", name.getText().toString());

		// Expanding the second group starts the load of its members, which the next line waits
		// for.
		groups.expandGroup(1);
		portal.waitUntil(() -> adapter.getChildrenCount(1) == 3);
		// Child 1 is the group's second member.
		TextView member = (TextView) adapter.getChildView(1, 1, false, null, groups).findViewById(R.id.tv_name);
		assertEquals("李四", member.getText().toString());

		// the contacts header asks for one kind of group
		Intent kind = new Intent(home, ClusterActivity.class).putExtra("cluster_type", "001");
		ClusterActivity branch = Session.start(ClusterActivity.class, kind);
		final ExpandableListAdapter adapter2 = ((ExpandableListView) branch.findViewById(R.id.elv_groups))
				.getExpandableListAdapter();
		portal.waitUntil(() -> adapter2.getGroupCount() == 1);
		TextView branchName = (TextView) adapter2.getGroupView(0, false, null, groups).findViewById(R.id.tv_name);
		assertEquals("兴宁区第一党支部", branchName.getText().toString());
	}
}
