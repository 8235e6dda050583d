/*
 * Holds one carousel picture and its tap target.
 */
package com.mx.torvazo.model;

/**
 * 首页轮播图
 * <p>
 * imageBmp holds the picture bytes as Base64 text; contentUrl is the link opened on a tap
 * ("type=module&data={json}" or a web address).
 */
public class StudyNews {

	/** Base64 图片数据 */
	private String imageBmp;
	/** 点击后打开的链接 */
	private String contentUrl = "";

	/**
	 * contentUrl starts as "" so it is not null unless set to null; imageBmp starts null, meaning
	 * no picture data yet.
	 */
	public StudyNews() {
	}

	public String getImageBmp() {
		return imageBmp;
	}

	public void setImageBmp(String imageBmp) {
		this.imageBmp = imageBmp;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
}
