/*
 * Small stand-in for ShareSDK's QZone platform, written for this project (ShareSDK is served by no registry).
 * Shares to QQ Zone through the app com.tencent.mobileqq.
 */
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

	public static final String NAME = "QZone";

	public QZone(Context context) {
		super(context, NAME, "com.tencent.mobileqq");
	}
}
