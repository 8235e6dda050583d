/*
 * Replaces Robolectric's TabActivity, TabHost and TabSpec shadows with shadows that let the
 * framework code run. RealTabActivity routes getTabHost() and getTabWidget() through a @Direct
 * reflector to TabActivity's own methods. The empty RealTabHost and RealTabSpec shadows declare no
 * methods, so every call on those classes reaches the framework implementation.
 */
package com.mx.dj.bagui;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's own shadows of TabActivity, TabHost and TabSpec fake the tabs: getTabHost() hands
 * out a detached TabHost and no tab page ever reaches the window. These shadows take their place
 * and let the real framework code run, so MainTabActivity's pages are on screen as on a device.
 * (RealTabActivity extends ShadowTabActivity only so that shadowOf(aTabActivity) still casts.)
 * Listed in src/test/resources/robolectric.properties.
 */
public final class RealTabs {

	private RealTabs() {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowTabActivity {
		@RealObject
		private TabActivity realActivity;

		@Implementation
		@Override
		protected TabHost getTabHost() {
			// @Direct invokes TabActivity's real method instead of coming back into this shadow
			// method, which would recurse.
			return reflector(TabActivityReflector.class, realActivity).getTabHost();
		}

		@Implementation
		@Override
		protected TabWidget getTabWidget() {
			return reflector(TabActivityReflector.class, realActivity).getTabWidget();
		}
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector {
		@Direct
		TabHost getTabHost();

		@Direct
		TabWidget getTabWidget();
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/**
	 * Empty as well, so TabSpec's own indicator and content handling runs unchanged.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
