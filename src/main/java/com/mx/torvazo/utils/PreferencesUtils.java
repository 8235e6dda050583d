package com.mx.torvazo.utils;

import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * Shared preferences and small JSON helpers.
 * All values live in the one prefs file "config", the same file that
 * com.campus.conmon.PreferencesUtils uses, so a value written by one class is read by the other.
 */
public class PreferencesUtils {

	public static final String PREFS_NAME = "config";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The stored text for key, or "" when nothing is stored (never null). */
	public static String getSharePreStr(Context context, String key) {
		String value = getPrefs(context).getString(key, "");
		return value == null ? "" : value;
	}

	/** The stored int for key, or 0 when nothing is stored. */
	public static int getSharePreInt(Context context, String key) {
		return getPrefs(context).getInt(key, 0);
	}

	public static void putSharePre(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static void putSharePre(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The value of key as text. A missing key or a JSON null gives the literal "";
	 * an object or array value gives its JSON text.
	 */
	public static String isNull(JSONObject jsonObject, String key) {
		if (jsonObject.isNull(key)) {
			return "";
		}
		return String.valueOf(jsonObject.opt(key));
	}
}
