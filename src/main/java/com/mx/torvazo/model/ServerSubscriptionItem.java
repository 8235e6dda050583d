/*
 * Holds one subscription classification as plain text fields filled through setters. A parent
 * entry is expected to carry only subId and subName, while a sub classification also carries
 * pareId and pareName, so a list of them can be grouped under their parents by pareId.
 */
package com.mx.torvazo.model;

/**
 * 订阅分类条目
 * <p>
 * A parent classification (subId/subName only) or one of its sub classifications, which also
 * records its parent's id and name.
 */
public class ServerSubscriptionItem {

	private String subId;
	private String subName;
	/** 父分类 id */
	private String pareId;
	/** 父分类名称 */
	private String pareName;
	/** 海报图片地址 */
	private String haibao;
	/** 描述 */
	private String subDesc;
	private String subType;

	/**
	 * Every field starts null, so a parent entry returns null from getPareId and getPareName.
	 */
	public ServerSubscriptionItem() {
	}

	public String getSubId() {
		return subId;
	}

	public void setSubId(String subId) {
		this.subId = subId;
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

	public String getPareId() {
		return pareId;
	}

	public void setPareId(String pareId) {
		this.pareId = pareId;
	}

	public String getPareName() {
		return pareName;
	}

	public void setPareName(String pareName) {
		this.pareName = pareName;
	}

	public String getHaibao() {
		return haibao;
	}

	public void setHaibao(String haibao) {
		this.haibao = haibao;
	}

	public String getSubDesc() {
		return subDesc;
	}

	public void setSubDesc(String subDesc) {
		this.subDesc = subDesc;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}
}
