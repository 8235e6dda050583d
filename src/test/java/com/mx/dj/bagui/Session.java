/*
 * Helpers that drive the app's own screens for tests. login() types the credentials into
 * LoginActivity, clicks the login button, waits through the PortalRule until the screen finishes,
 * and builds MainTabActivity from the intent that screen started. openModule() looks up a module
 * by type in the database that login filled and lets BusinessControl start it, returning that
 * intent. start() builds any screen from such an intent. openModule therefore only finds modules
 * after a login.
 */
package com.mx.dj.bagui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mx.dj.bagui.activity.LoginActivity;
import com.mx.dj.bagui.activity.MainTabActivity;
import com.mx.torvazo.control.BusinessControl;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.model.BusinessItem;

import org.robolectric.Robolectric;

/** The program's own way in for tests: log in on the launcher screen, then open a module as the home grid does. */
public final class Session {

	private Session() {
	}

	/** Logs in on LoginActivity as a person does and returns the tab screen it opens, created and resumed. */
	public static MainTabActivity login(PortalRule portal, String user, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(user);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// The login answer arrives on another thread, so the looper is pumped until the screen
		// finishes; the started intent is read only after that.
		portal.waitUntil(login::isFinishing);
		Intent tabs = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(MainTabActivity.class, tabs).setup().get();
	}

	/** Opens the module of this type from the user's module list through BusinessControl; returns the started intent. */
	public static Intent openModule(Activity from, String moduleType) {
		BusinessItem item = DBManager.Instance(from).getBusinessDb().queryBusinessByModuleType(moduleType);
		BusinessControl.intent2Business(item, from);
		// Returns whatever BusinessControl started, or null if it started nothing.
		return shadowOf(from).getNextStartedActivity();
	}

	/** Starts the screen an intent names, created and resumed. */
	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
