package com.mx.torvazo.Interceptor;

/**
 * 聊天界面刷新事件
 * <p>
 * Posted when the open chat changed; the subscriber re-reads what it shows, so the event
 * carries no data.
 */
public class IChatEvent {

	public IChatEvent() {
	}
}
