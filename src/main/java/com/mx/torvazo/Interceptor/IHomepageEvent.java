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

	/**
	 * 附带的数据（如 NewsData），可为 null
	 */
	private Object mData;

	public IHomepageEvent(eNews type, Object data) {
		this.mNewsType = type;
		this.mData = data;
	}

	public eNews getNewsType() {
		return mNewsType;
	}

	public Object getData() {
		return mData;
	}

	public enum eNews {
		eNewsContent,
		eNewsPic
	}
}
