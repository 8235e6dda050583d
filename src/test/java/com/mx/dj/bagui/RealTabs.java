package com.mx.dj.bagui;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabActivity, TabHost and TabSpec fake the tabs: getTabHost() hands
 * out a detached TabHost and no tab page ever reaches the window. These empty shadows take their
 * place, so the real framework code runs and MainTabActivity's pages are on screen as on a device.
 * Listed in src/test/resources/robolectric.properties.
 */
public final class RealTabs {

	private RealTabs() {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
