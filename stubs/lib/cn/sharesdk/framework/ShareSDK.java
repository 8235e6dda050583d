/*
 * Small stand-in for ShareSDK's ShareSDK entry class, written for this project (ShareSDK is served by no
 * registry). initSDK keeps the application context; getPlatform returns the platform of that name.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	private static Context context;

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/** The platform called name (QQ.NAME, QZone.NAME, Wechat.NAME, WechatMoments.NAME), else null. */
	public static Platform getPlatform(String name) {
		if (QQ.NAME.equals(name)) {
			return new QQ(context);
		}
		if (QZone.NAME.equals(name)) {
			return new QZone(context);
		}
		if (Wechat.NAME.equals(name)) {
			return new Wechat(context);
		}
		if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments(context);
		}
		return null;
	}
}
