/*
 * Looks up the active network through the connectivity service, giving null when either the
 * service or an active network is missing.
 */
package com.mx.torvazo.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkControl {

	/** The active network (getTypeName() gives "WIFI", "MOBILE", ...), or null when there is none. */
	public static NetworkInfo getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return null;
		}
		return cm.getActiveNetworkInfo();
	}
}
