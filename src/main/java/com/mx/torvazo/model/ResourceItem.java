/*
 * Holds one row of a resource or news list with what is needed to open, show and collect it.
 * NongYeResource fills one per answer row through the no-argument constructor and setters, and its
 * adapter reads title, description and image URL back for each cell. Every field but typeName
 * starts as null or 0, so readers of a bare instance must allow for that.
 */
package com.mx.torvazo.model;

/**
 * 资源/新闻条目
 * <p>
 * Type 0 is a resource, 1 a news item, 2 anything else. The (BusinessItem, int) constructor
 * makes a placeholder row for a module whose list could not be fetched: url, title and resDesc
 * stay null. typeName is never null.
 */
public class ResourceItem {

	/** 所属业务模块 */
	private BusinessItem item;
	/** 0 资源，1 新闻，2 其他 */
	private int type;
	private String url;
	private String title;
	private String resDesc;
	/**
	 * Starts as "" rather than null, so a caller may compare or display it without a null check
	 * unless setTypeName(null) is called.
	 */
	private String typeName = "";
	private String imageUrl;
	private String resId;
	private String subId;
	private String classifyId;
	/** 收藏记录 id */
	private String scId;
	/** 用于收藏的 JSON 文本 */
	private String dataJson;
	/**
	 * The three counters start at 0 and change only through their setters; nothing here checks
	 * their range.
	 */
	private int favorityCount;
	private int shareCount;
	private int supportCount;

	public ResourceItem() {
	}

	public ResourceItem(BusinessItem item, int type) {
		this.item = item;
		this.type = type;
	}

	public BusinessItem getItem() {
		return item;
	}

	public void setItem(BusinessItem item) {
		this.item = item;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getResDesc() {
		return resDesc;
	}

	public void setResDesc(String resDesc) {
		this.resDesc = resDesc;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Returns the value stored by setResId; NongYeResource passes it on as the "resid" extra.
	 */
	public String getResIdl() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public String getSubId() {
		return subId;
	}

	public void setSubId(String subId) {
		this.subId = subId;
	}

	public void setClassifyId(String classifyId) {
		this.classifyId = classifyId;
	}

	public void setScId(String scId) {
		this.scId = scId;
	}

	/**
	 * In NongYeResource this holds the text CollectionOperator.resource2CollectJson makes from the
	 * raw answer row, handed on as the "dataJson" extra.
	 */
	public String getDataJson() {
		return dataJson;
	}

	public void setDataJson(String dataJson) {
		this.dataJson = dataJson;
	}

	public int getFavorityCount() {
		return favorityCount;
	}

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

	public void setSupportCount(int supportCount) {
		this.supportCount = supportCount;
	}
}
