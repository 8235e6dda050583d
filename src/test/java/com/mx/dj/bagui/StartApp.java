/*
 * A manual run that shows the app under Robolectric. It finds the launcher activity through the
 * package manager, builds it, lets the app settle, and writes the window to a PNG. System
 * properties can then drive a login, a render of the tab screen, the opening of one module and a
 * render of that module. Each stage is built from the intent the previous activity started.
 * saveScreen lays out the decor view at the display size if it was never laid out, then draws it
 * into an ARGB bitmap.
 */
package com.mx.dj.bagui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import com.mx.dj.bagui.activity.MainTabActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the portal server stand-in and the app's launcher Activity under Robolectric and
 * saves the first screen as target/start.png; with -Dstart.user it logs in (target/start-tabs.png) and with
 * -Dstart.module opens that module from the home grid's module list (target/start-module.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Rule
	public PortalRule portal = new PortalRule();

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails with a clear message when the manifest has no launcher entry, instead of a null
		// pointer on the next line.
		assertNotNull("the manifest declares no MAIN/LAUNCHER activity", launch);
		// The class named in the resolved intent is loaded and checked to be an Activity before it
		// is built.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		portal.settle();
		File png = new File("target/start.png");
		saveScreen(activity, png);
		System.out.println("start screen saved to " + png.getAbsolutePath());

		// -Dstart.user=NAME [-Dstart.password=PWD] [-Dstart.module=MODULE_TYPE]: go on as a person does
		String user = System.getProperty("start.user", "");
		// A missing or empty user name ends the run after the first screenshot.
		if (user.length() == 0) {
			return;
		}
		((EditText) activity.findViewById(R.id.et_username)).setText(user);
		((EditText) activity.findViewById(R.id.et_password)).setText(System.getProperty("start.password", "123456"));
		activity.findViewById(R.id.btn_login).performClick();
		// The login answer comes from another thread; isFinishing becomes true once the launcher
		// screen has started the tabs.
		portal.waitUntil(activity::isFinishing);
		Activity tabs = Robolectric.buildActivity(MainTabActivity.class, shadowOf(activity).getNextStartedActivity())
				.setup().get();
		portal.settle();
		saveScreen(tabs, new File("target/start-tabs.png"));
		String module = System.getProperty("start.module", "");
		if (module.length() > 0) {
			Intent screen = Session.openModule(tabs, module);
			Activity opened = Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName())
					.asSubclass(Activity.class), screen).setup().get();
			// Twenty settle rounds, about 6 s in all, give the module time to load its data before
			// the capture.
			for (int i = 0; i < 20; i++) {
				portal.settle();
			}
			saveScreen(opened, new File("target/start-module.png"));
		}
	}

	/** Draws the Activity's window into a PNG file. */
	public static void saveScreen(Activity activity, File png) throws IOException {
		View decor = activity.getWindow().getDecorView();
		int w = decor.getWidth();
		int h = decor.getHeight();
		// A window that was never attached has zero size; it is then measured EXACTLY at the
		// display width and height and laid out from the origin, so draw() has a sized view to
		// paint.
		if (w == 0 || h == 0) {
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			w = dm.widthPixels;
			h = dm.heightPixels;
			decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, w, h);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// getAbsoluteFile() comes first because a bare relative name such as "start.png" has no
		// parent, and getParentFile() would return null.
		png.getAbsoluteFile().getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		// The stream is closed in finally, so it is released even if compress throws.
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
