/*
 * Posted on EventBus to mark a home-page news update. Subscribers use getNewsType() to tell a text
 * update from a banner-picture update.
 */
package com.mx.torvazo.Interceptor;

/**
 * 首页新闻事件
 * <p>
 * Posted after home-page news were fetched and stored: eNewsContent for the latest news text,
 * eNewsPic for the banner pictures.
 */
public class IHomepageEvent {

	/**
	 * 新闻类别
	 */
	private eNews mNewsType;

	public IHomepageEvent(eNews type, Object data) {
		this.mNewsType = type;
	}

	public eNews getNewsType() {
		return mNewsType;
	}

	public enum eNews {
		eNewsContent,
		eNewsPic
	}
}
