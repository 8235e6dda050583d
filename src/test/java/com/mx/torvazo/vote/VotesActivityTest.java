package com.mx.torvazo.vote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.WebviewActivity;
import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;
import com.mx.dj.bagui.activity.MainTabActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 11, votes: the list, the next page, opening one (12 seeded votes, 10 a page). */
@RunWith(RobolectricTestRunner.class)
public class VotesActivityTest {

	@Rule
	public PortalRule portal = new PortalRule();

	@Test
	public void listPageAndOpen() throws Exception {
		MainTabActivity tabs = Session.login(portal, "zhangsan", "123456");
		VotesActivity a = Session.start(VotesActivity.class, Session.openModule(tabs, "toupiao"));
		final ListView list = (ListView) a.findViewById(R.id.common_list);
		final ListAdapter votes = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		portal.waitUntil(() -> votes.getCount() == 10);
		assertEquals("在线投票", ((TextView) a.findViewById(R.id.title_textview)).getText().toString());
		View newest = votes.getView(0, null, list);
		assertEquals("书记信箱服务评价", text(newest, R.id.tv_theme_title));
		assertEquals("104参与", text(newest, R.id.tv_join_num));
		assertEquals("256浏览", text(newest, R.id.tv_click_num));
		assertEquals("截止2030-10-31", text(newest, R.id.tv_theme_time));
		assertEquals("已结束", text(votes.getView(1, null, list), R.id.tv_theme_time));

		// a full page offers more; the second page brings the last two and ends it
		View more = a.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		portal.waitUntil(() -> votes.getCount() == 12);
		assertEquals("2015年度优秀共产党员评选", text(votes.getView(11, null, list), R.id.tv_theme_title));
		assertEquals(View.GONE, more.getVisibility());

		// a vote opens its page (row 1 = the first vote, after the list header)
		list.performItemClick(null, 1, 0);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("详情", page.getStringExtra("title"));
		assertEquals("http://web.portal.example/client/vote/voteDetail.action?vote_id=12", page.getStringExtra("url"));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
