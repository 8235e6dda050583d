/*
 * Wraps one SharedPreferences file named "config" for text and boolean writes and text reads.
 * Every call reopens it by name through getPrefs, so any Context of the app reaches the same
 * private store.
 */
package com.campus.conmon;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * Settings store of the campus classes. It uses the same preferences file ("config") as
 * com.mx.torvazo.utils.PreferencesUtils, so values written here (login answer, lock flag) are
 * read there and the other way round.
 */
public class PreferencesUtils {

	public static final String PREFS_NAME = "config";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The stored text, or "" when the key has never been written. */
	public static String getSharePreStr(Context context, String key) {
		return getPrefs(context).getString(key, "");
	}

	public static void putSharePre(Context context, String key, String value) {
		// commit saves synchronously and blocks the calling thread until the write finishes, so a
		// read made right afterwards sees the value.
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static void putSharePre(Context context, String key, Boolean value) {
		// The Boolean is unboxed for putBoolean, so passing null throws NullPointerException.
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static void showMsg(Context context, String msg) {
		// Must run on a thread with a Looper, normally the main thread, as Toast requires.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
