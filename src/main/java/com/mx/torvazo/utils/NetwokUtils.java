package com.mx.torvazo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetwokUtils {

	public static final int NET_NONE = -1;
	public static final int NET_WIFI = 0;
	public static final int NET_MOBILE = 1;
	public static final int NET_OTHER = 2;

	private static NetworkInfo getActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return null;
		}
		return cm.getActiveNetworkInfo();
	}

	/** True when there is an active, connected network. */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActive(context);
		return info != null && info.isConnected();
	}

	/** -1 no connection, 0 wifi, 1 mobile, 2 another connected network. */
	public static int checkNet(Context context) {
		NetworkInfo info = getActive(context);
		if (info == null || !info.isConnected()) {
			return NET_NONE;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NET_WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			return NET_MOBILE;
		default:
			return NET_OTHER;
		}
	}
}
