/*
 * Holds the personal setting for the background wall picture path, null until set.
 */
package com.mx.torvazo.model;

/**
 * 个人设置
 */
public class StudySetting {

	/** 背景墙图片路径 */
	private String wall;

	public StudySetting() {
	}

	public String getWall() {
		return wall;
	}

	public void setWall(String wall) {
		this.wall = wall;
	}
}
