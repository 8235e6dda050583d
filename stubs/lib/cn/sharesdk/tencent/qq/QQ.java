/*
 * Small stand-in for ShareSDK's QQ platform, written for this project (ShareSDK is served by no registry).
 * Shares to QQ friends through the app com.tencent.mobileqq.
 */
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";

	public QQ(Context context) {
		super(context, NAME, "com.tencent.mobileqq");
	}
}
