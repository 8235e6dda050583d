/*
 * Logs in with the portal session helpers, opens the live module by its module code, and starts
 * PLVideoViewActivity with the intent the home screen builds. Robolectric's VideoView shadow then
 * shows that the player was given the module's stream address and that playback was started.
 */
package com.mx.torvazo.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.mx.dj.bagui.PortalRule;
import com.mx.dj.bagui.R;
import com.mx.dj.bagui.Session;
import com.mx.dj.bagui.activity.MainTabActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** Issue 12: the live module ("zhibo") plays its stream. */
@RunWith(RobolectricTestRunner.class)
public class PLVideoViewActivityTest {

	/**
	 * JUnit makes a new test instance for each test method, so each test also gets a new rule.
	 */
	@Rule
	public PortalRule portal = new PortalRule();

	@Test
	public void liveModulePlaysItsStream() throws Exception {
		MainTabActivity home = Session.login(portal, "zhangsan", "123456");
		PLVideoViewActivity player = Session.start(PLVideoViewActivity.class, Session.openModule(home, "zhibo"));
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
		assertEquals("http://live.portal.example/live/class1.m3u8", video.getVideoURIString());
		// The shadow records the last playback call made on the view, so START shows that start()
		// was called and not only that a URI was set.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}
}
