/*
 * Small stand-in for ShareSDK's WechatMoments platform, written for this project (ShareSDK is served by no registry).
 * Shares to WeChat Moments through the app com.tencent.mm.
 */
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	public WechatMoments(Context context) {
		super(context, NAME, "com.tencent.mm");
	}
}
