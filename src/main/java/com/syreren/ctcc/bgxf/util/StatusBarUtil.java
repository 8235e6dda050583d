/*
 * One static helper that colours an activity's status bar from a colour resource.
 */
package com.syreren.ctcc.bgxf.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/** Status bar helpers of the bgxf screens. */
public class StatusBarUtil {

	/** Paints the status bar with the colour resource colorResId (Android 5.0 and later draw it themselves). */
	public static void setStatusBarColor(Activity activity, int colorResId) {
		Window window = activity.getWindow();
		// The window draws the status bar colour only when this flag is set.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(activity.getResources().getColor(colorResId));
	}
}
