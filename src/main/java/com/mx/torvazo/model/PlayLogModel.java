/*
 * Holds one playback record as plain text fields: its id, the resource id, the source, the watched
 * time so far and the video's length. The times stay strings, so any arithmetic on them needs
 * parsing by the caller. Being Serializable, an instance can travel in an Intent extra or a
 * Bundle.
 */
package com.mx.torvazo.model;

import java.io.Serializable;

/**
 * 视频播放记录
 * <p>
 * Parsed from the rmsPlayLog parameter of a video link; playRunTime is the watched time so far.
 */
public class PlayLogModel implements Serializable {

	/**
	 * Fixed at 1L so Java serialization does not derive the id from the class shape; changing it
	 * makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/** 记录 id */
	private String playLogId;
	/** 资源 id */
	private String playRmsSid;
	/** 来源 */
	private String playFrom;
	/** 已播放时长 */
	private String playRunTime;
	/** 视频时长 */
	private String videoPlayTime;

	public PlayLogModel() {
	}

	public String getPlayLogId() {
		return playLogId;
	}

	public void setPlayLogId(String playLogId) {
		this.playLogId = playLogId;
	}

	public String getPlayRmsSid() {
		return playRmsSid;
	}

	public void setPlayRmsSid(String playRmsSid) {
		this.playRmsSid = playRmsSid;
	}

	public String getPlayFrom() {
		return playFrom;
	}

	public void setPlayFrom(String playFrom) {
		this.playFrom = playFrom;
	}

	public String getPlayRunTime() {
		return playRunTime;
	}

	public void setPlayRunTime(String playRunTime) {
		this.playRunTime = playRunTime;
	}

	public String getVideoPlayTime() {
		return videoPlayTime;
	}

	public void setVideoPlayTime(String videoPlayTime) {
		this.videoPlayTime = videoPlayTime;
	}
}
