/*
 * Holds one instant message with its sender, receiver and content as plain fields set one by one.
 * Which content fields matter depends on messageType: a picture goes with imgContent, a shared
 * link with notifyUrl and messageTitle, a friend request answer with note. Being Serializable, a
 * message can travel in an Intent extra or a Bundle.
 */
package com.mx.torvazo.model;

import java.io.Serializable;

/**
 * 即时消息
 * <p>
 * messageType: 2 picture, 22 shared link, 201/202 friend request accepted/refused.
 * level: 2 normal, 3 notify. For a friend request, note holds "jid,name,imageUrl" of the
 * requester.
 */
public class StudyMessage implements Serializable {

	/**
	 * Fixed at 1L so Java serialization does not derive the id from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/** 消息类型 */
	private int messageType;
	/** 消息级别 */
	private int level;
	/** 发送者 JID */
	private String fromJID;
	private String fromName;
	private String fromImageURL;
	/** 接收者 JID */
	private String toJid;
	private String toName;
	private String toImageURL;
	/** 文本内容 */
	private String textContent;
	/** 图片路径或地址 */
	private String imgContent;
	/** 分享的链接 */
	private String notifyUrl;
	/** 分享的标题 */
	private String messageTitle;
	/** 附注 */
	private String note;

	/**
	 * Both int fields start at 0, which is none of the documented messageType or level codes, so
	 * an unset type or level can be told apart from every documented code.
	 */
	public StudyMessage() {
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * The sender fields are independent: setting fromJID does not fill fromName or fromImageURL,
	 * so a sender shown with name and picture needs all three set; the same holds for the receiver
	 * fields.
	 */
	public String getFromJID() {
		return fromJID;
	}

	public void setFromJID(String fromJID) {
		this.fromJID = fromJID;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getFromImageURL() {
		return fromImageURL;
	}

	public void setFromImageURL(String fromImageURL) {
		this.fromImageURL = fromImageURL;
	}

	public String getToJid() {
		return toJid;
	}

	public void setToJid(String toJid) {
		this.toJid = toJid;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public String getToImageURL() {
		return toImageURL;
	}

	public void setToImageURL(String toImageURL) {
		this.toImageURL = toImageURL;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public String getImgContent() {
		return imgContent;
	}

	public void setImgContent(String imgContent) {
		this.imgContent = imgContent;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
