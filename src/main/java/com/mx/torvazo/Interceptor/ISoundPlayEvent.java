package com.mx.torvazo.Interceptor;

/**
 * 语音播放状态事件
 * <p>
 * Posted when voice playback starts or stops; the subscriber re-reads the player state, so the
 * event carries no data.
 */
public class ISoundPlayEvent {

	public ISoundPlayEvent() {
	}
}
