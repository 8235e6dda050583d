/*
 * Matches "zte" anywhere in Build.MANUFACTURER after lower-casing, and gives false when the maker
 * is null.
 */
package com.mx.torvazo.clazzcircle.mediarecorder;

import android.os.Build;

public class DeviceUtils {

	/** ZTE devices keep the external card under /sdcard-ext. */
	public static boolean isZte() {
		return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("zte");
	}
}
