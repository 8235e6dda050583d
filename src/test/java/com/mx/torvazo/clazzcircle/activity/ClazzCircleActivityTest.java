/*
 * Opens the unit circle and album modules for the logged-in user and checks what the test server
 * seeds for them. In the circle test one ListView first shows posts, then a clicked post's
 * replies, then the posts again after back. The album test checks that the grid's items are image
 * address strings in a fixed order.
 */
package com.mx.torvazo.clazzcircle.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;
import com.mx.dj.bagui.activity.MainTabActivity;
import com.mx.torvazo.model.MyQuestionDiscuss;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 12: the unit circle ("danweiquan") with a post's replies, and my album ("gerenxiangce"). */
@RunWith(RobolectricTestRunner.class)
public class ClazzCircleActivityTest {

	@Rule
	public PortalRule portal = new PortalRule();

	@Test
	public void unitCirclePostsAndReplies() throws Exception {
		MainTabActivity home = Session.login(portal, "zhangsan", "123456");
		ClazzCircleActivity screen = Session.start(ClazzCircleActivity.class, Session.openModule(home, "danweiquan"));
		final ListView list = (ListView) screen.findViewById(R.id.lv_list);
		// Two posts, because posts from another unit are left out.
		portal.waitUntil(() -> list.getAdapter().getCount() == 2); // wangwu's unit is another one
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("田里的秧苗长势不错。", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
		// Each post row holds a nested GridView of its images; this post has two.
		assertEquals(2, ((GridView) first.findViewById(R.id.gv_img)).getAdapter().getCount());

		// The built row is passed as the clicked view, so the click handler gets a real row.
		list.performItemClick(first, 0, 0);
		// The reply thread also has two rows, so the count alone cannot tell the two lists apart;
		// item 1 is then read as a MyQuestionDiscuss reply.
		portal.waitUntil(() -> list.getAdapter().getCount() == 2 && list.getAdapter().getItem(1) != null);
		assertEquals("王五", ((MyQuestionDiscuss) list.getAdapter().getItem(1)).getUser_name());
		// Back restores the posts at once, so the second post is read with no wait.
		screen.findViewById(R.id.back).performClick();
		assertEquals("今天参加了农技培训，收获很多。", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.tv_content)).getText().toString());
	}

	@Test
	public void albumShowsMyPictures() throws Exception {
		MainTabActivity home = Session.login(portal, "zhangsan", "123456");
		ClazzAlbumActivity album = Session.start(ClazzAlbumActivity.class, Session.openModule(home, "gerenxiangce"));
		final GridView grid = (GridView) album.findViewById(R.id.gv_album);
		// Three pictures, and the grid's items are the image address strings themselves.
		portal.waitUntil(() -> grid.getAdapter().getCount() == 3);
		assertEquals("http://app.portal.example/circle/c4.png", grid.getAdapter().getItem(0));
		assertEquals("http://app.portal.example/circle/c3.png", grid.getAdapter().getItem(2));
	}
}
