/*
 * Holds one contact's profile as plain fields, with the text fields defaulted to "" and the
 * picture, type and level left at their zero values. Being Serializable, a contact can travel in
 * an Intent extra or a Bundle.
 */
package com.mx.torvazo.model;

import java.io.Serializable;

/**
 * 联系人
 * <p>
 * A contact or organisation member. Text fields start as "" because callers compare them
 * directly (getROLE().equals, getSex().equals). sex "Y" is male; ROLE "2" may edit; type 0 is a
 * notify/subscribe account.
 */
public class StudyRouster implements Serializable {

	private static final long serialVersionUID = 1L;

	private String jid = "";
	/** 昵称 */
	private String nickName = "";
	/** 头像地址 */
	private String headUrl = "";
	/** 头像图片数据 */
	private byte[] headImage;
	/** 性别 */
	private String sex = "";
	/** 生日 */
	private String BDAY = "";
	/** 地址 */
	private String local = "";
	/** 签名 */
	private String signature = "";
	/** 备注 */
	private String note = "";
	/** 电话号码 */
	private String phone = "";
	/** 角色 */
	private String ROLE = "";
	/** 组织名称 */
	private String ORGNAME = "";
	private String public_Type = "";
	/** 所属分组 */
	private String groupId = "";
	/**
	 * Starts at 0, the notify/subscribe code, so an ordinary contact needs setType called or it
	 * reads as such an account.
	 */
	private int type;
	private int level;

	public StudyRouster() {
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	/**
	 * Unlike the text fields, headImage has no default and returns null until setHeadImage is
	 * called; the array is stored and returned as given, not copied.
	 */
	public byte[] getHeadImage() {
		return headImage;
	}

	public void setHeadImage(byte[] headImage) {
		this.headImage = headImage;
	}

	public String getSex() {
		return sex;
	}

	/**
	 * Accepts null, which undoes the "" default; a caller doing getSex().equals would then throw
	 * NullPointerException, so pass "" for an unknown value. The same holds for every text setter
	 * here.
	 */
	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBDAY() {
		return BDAY;
	}

	public void setBDAY(String BDAY) {
		this.BDAY = BDAY;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getROLE() {
		return ROLE;
	}

	public void setROLE(String ROLE) {
		this.ROLE = ROLE;
	}

	public String getORGNAME() {
		return ORGNAME;
	}

	public void setORGNAME(String ORGNAME) {
		this.ORGNAME = ORGNAME;
	}

	public String getPublic_Type() {
		return public_Type;
	}

	public void setPublic_Type(String public_Type) {
		this.public_Type = public_Type;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
