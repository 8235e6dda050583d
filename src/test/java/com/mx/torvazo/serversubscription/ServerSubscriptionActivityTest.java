/*
 * Checks the subscription screen and one subscription module against the server held by
 * PortalRule. open starts the "dingyue" screen and waits until its progress view is gone and the
 * left category list holds two entries, so every test reads a loaded screen. Tapping a row in the
 * right list toggles a subscription. The result is read both from the agriculture_business
 * preference and from the row's status icon, which mark identifies by the drawable resource it was
 * created from. The second test follows a resource of the "nongjidingyue" module into
 * WebviewActivity.
 */
package com.mx.torvazo.serversubscription;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.WebviewActivity;
import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;
import com.mx.dj.bagui.activity.MainTabActivity;
import com.mx.torvazo.utils.PreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 12: subscribing in "dingyue" (kept by the server, written to the pref the menus read); "nongjidingyue". */
@RunWith(RobolectricTestRunner.class)
public class ServerSubscriptionActivityTest {

	/**
	 * A new rule for each test method keeps subscriptions made by one test out of the next.
	 */
	@Rule
	public PortalRule portal = new PortalRule();

	/**
	 * A new row view is built each time, so the icon reflects the adapter's current data and not a
	 * recycled view.
	 */
	private static int mark(ListView subs, int position) {
		View row = subs.getAdapter().getView(position, null, subs);
		return shadowOf(((ImageView) row.findViewById(R.id.status_img)).getDrawable()).getCreatedFromResId();
	}

	private ServerSubscriptionActivity open(MainTabActivity home) throws Exception {
		final ServerSubscriptionActivity screen = Session.start(ServerSubscriptionActivity.class,
				Session.openModule(home, "dingyue"));
		// Waiting on both the hidden progress view and the filled list keeps the test from reading
		// the lists while the load is still running.
		portal.waitUntil(() -> screen.findViewById(R.id.progress).getVisibility() == View.GONE
				&& ((ListView) screen.findViewById(R.id.listview_left)).getAdapter().getCount() == 2);
		return screen;
	}

	@Test
	public void subscribeIsKeptByTheServer() throws Exception {
		final MainTabActivity home = Session.login(portal, "zhangsan", "123456");
		ServerSubscriptionActivity screen = open(home);
		ListView subs = (ListView) screen.findViewById(R.id.listview_right);
		assertEquals(3, subs.getAdapter().getCount()); // 种植养殖's sub classifications
		// Nothing is subscribed yet, so the preference reads as an empty string.
		assertEquals("", PreferencesUtils.getSharePreStr(home, "agriculture_business"));

		((ListView) screen.findViewById(R.id.listview_left)).performItemClick(null, 1, 1); // 农机农技
		assertEquals(1, subs.getAdapter().getCount());
		assertEquals(R.drawable.modules_unsubscribed, mark(subs, 0));
		subs.performItemClick(null, 0, 0);
		// The value is the sub-classification code, a comma and its name. It appears only after
		// the server answers, hence the wait.
		portal.waitUntil(() -> "100201,农机安全".equals(PreferencesUtils.getSharePreStr(home, "agriculture_business")));
		assertEquals(R.drawable.modules_subscribed, mark(subs, 0));

		// another device (no pref) reopens the module: the server's subscriptions come back
		PreferencesUtils.putSharePre(home, "agriculture_business", "");
		ServerSubscriptionActivity again = open(home);
		assertEquals("100201,农机安全", PreferencesUtils.getSharePreStr(home, "agriculture_business"));
		((ListView) again.findViewById(R.id.listview_left)).performItemClick(null, 1, 1);
		ListView subs2 = (ListView) again.findViewById(R.id.listview_right);
		assertEquals(R.drawable.modules_subscribed, mark(subs2, 0));

		// tapping it again unsubscribes
		subs2.performItemClick(null, 0, 0);
		// Unsubscribing the only entry leaves the preference as an empty string, not a leftover
		// comma.
		portal.waitUntil(() -> "".equals(PreferencesUtils.getSharePreStr(home, "agriculture_business")));
		assertEquals(R.drawable.modules_unsubscribed, mark(subs2, 0));
	}

	@Test
	public void subscriptionModuleShowsItsResources() throws Exception {
		MainTabActivity home = Session.login(portal, "zhangsan", "123456");
		NongYeResource screen = Session.start(NongYeResource.class, Session.openModule(home, "nongjidingyue"));
		final ListView list = (ListView) screen.findViewById(R.id.lv_list);
		// The count of 2 is one resource plus the hidden footer view.
		portal.waitUntil(() -> list.getAdapter().getCount() == 2); // the resource and the (hidden) footer
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("农机安全操作", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("农机订阅", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());

		// The click passes the resource's file address as the url extra, so the viewer opens the
		// media directly.
		list.performItemClick(row, 0, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://app.example/rms/upload/res/r6.mp4", open.getStringExtra("url"));
	}
}
