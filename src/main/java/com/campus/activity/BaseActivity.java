/*
 * Shared parent of the screens shown here; onCreate only passes the saved state up, so each
 * subclass adds all its own behaviour.
 */
package com.campus.activity;

import android.app.Activity;
import android.os.Bundle;

/** Base of the app's screens: a plain Activity; subclasses set their own window features and content. */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
