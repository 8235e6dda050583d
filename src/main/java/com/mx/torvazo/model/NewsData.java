/*
 * Bean for one news item. It holds identity, text, picture and link; the sender with their
 * organisation and area; time and category; and the favourite, share and support counters.
 * dataJson carries the item as JSON text for favourites. Values pass through the setters
 * unchecked.
 */
package com.mx.torvazo.model;

/**
 * 新闻条目
 * <p>
 * One news item of the news lists and the home page, as parsed from the news answers and stored
 * in the news table.
 */
public class NewsData {

	private String id;
	/** 标题 */
	private String title;
	/** 图片地址 */
	private String picturePath;
	/** 正文 */
	private String contents;
	/** 摘要 */
	private String summary;
	/** 1 推荐，0 普通 */
	private int recommended;
	/** 详情地址 */
	private String newsUrl;
	/** 发布人 */
	private String sendusername;
	private String sendUsercode;
	private String sendheadphoto;
	private String sendtype;
	private String sendOrgid;
	private String sendorgname;
	private String areaid;
	private String areaname;
	/** 发布时间 */
	private String sendtime;
	private String differencetime;
	/** 栏目 id */
	private String category;
	/** 栏目名称 */
	private String categoryname;
	/** 用于收藏的 JSON 文本 */
	private String dataJson;
	/** 收藏数 */
	private int favorityCount;
	/** 分享数 */
	private int shareCount;
	/** 点赞数 */
	private int supportCount;

	/**
	 * Leaves every text field null and every count 0 until a setter runs.
	 */
	public NewsData() {
	}

	public String getId() {
		return id;
	}

	/**
	 * The id is stored as given, with no check for null or empty.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicturePath() {
		return picturePath;
	}

	/**
	 * The picture address is only stored; nothing here loads it.
	 */
	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getRecommended() {
		return recommended;
	}

	/**
	 * Any int is accepted here, not only the 1 and 0 of the field note.
	 */
	public void setRecommended(int recommended) {
		this.recommended = recommended;
	}

	public String getNewsUrl() {
		return newsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}

	public String getSendusername() {
		return sendusername;
	}

	public void setSendusername(String sendusername) {
		this.sendusername = sendusername;
	}

	public String getSendUsercode() {
		return sendUsercode;
	}

	public void setSendUsercode(String sendUsercode) {
		this.sendUsercode = sendUsercode;
	}

	public String getSendheadphoto() {
		return sendheadphoto;
	}

	public void setSendheadphoto(String sendheadphoto) {
		this.sendheadphoto = sendheadphoto;
	}

	public String getSendtype() {
		return sendtype;
	}

	public void setSendtype(String sendtype) {
		this.sendtype = sendtype;
	}

	public String getSendOrgid() {
		return sendOrgid;
	}

	public void setSendOrgid(String sendOrgid) {
		this.sendOrgid = sendOrgid;
	}

	public String getSendorgname() {
		return sendorgname;
	}

	public void setSendorgname(String sendorgname) {
		this.sendorgname = sendorgname;
	}

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public String getSendtime() {
		return sendtime;
	}

	/**
	 * The send time is kept as text exactly as given, with no parsing or format check.
	 */
	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getDifferencetime() {
		return differencetime;
	}

	public void setDifferencetime(String differencetime) {
		this.differencetime = differencetime;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}

	public String getDataJson() {
		return dataJson;
	}

	/**
	 * Stored as given; nothing here checks that it is valid JSON.
	 */
	public void setDataJson(String dataJson) {
		this.dataJson = dataJson;
	}

	public int getFavorityCount() {
		return favorityCount;
	}

	/**
	 * Sets favorityCount, the value getFavorityCount returns.
	 */
	public void setFavority(int favorityCount) {
		this.favorityCount = favorityCount;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public int getSupportCount() {
		return supportCount;
	}

	/**
	 * Counts are plain ints with no bounds check, so a negative value is stored as given.
	 */
	public void setSupportCount(int supportCount) {
		this.supportCount = supportCount;
	}
}
