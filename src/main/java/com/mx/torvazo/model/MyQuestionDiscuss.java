/*
 * Bean for one reply in a course question thread: the author and their picture, the reply time and
 * the server time, the text, the content kind and the picture addresses. It only holds values and
 * checks none of them.
 */
package com.mx.torvazo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程问答评论
 * <p>
 * resourcetype is numeric text: 1 text, 2 pictures (picUrlsList), 4 video.
 */
public class MyQuestionDiscuss {

	/** 评论人 */
	private String user_name;
	/** 头像地址 */
	private String head_imgurl;
	/** 评论时间（毫秒） */
	private long reply_time_long;
	/** 服务器当前时间（毫秒） */
	private long cur_time_long;
	/** 评论内容 */
	private String reply_content;
	/** 内容类型 */
	private String resourcetype;
	/** 图片地址 */
	private List<String> picUrlsList = new ArrayList<String>();

	public MyQuestionDiscuss() {
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getHead_imgurl() {
		return head_imgurl;
	}

	public void setHead_imgurl(String head_imgurl) {
		this.head_imgurl = head_imgurl;
	}

	/**
	 * Together with cur_time_long, the reply's age is cur minus reply: a difference of 3,600,000
	 * ms is one hour.
	 */
	public long getReply_time_long() {
		return reply_time_long;
	}

	public void setReply_time_long(long reply_time_long) {
		this.reply_time_long = reply_time_long;
	}

	public long getCur_time_long() {
		return cur_time_long;
	}

	public void setCur_time_long(long cur_time_long) {
		this.cur_time_long = cur_time_long;
	}

	public String getReply_content() {
		return reply_content;
	}

	public void setReply_content(String reply_content) {
		this.reply_content = reply_content;
	}

	public String getResourcetype() {
		return resourcetype;
	}

	public void setResourcetype(String resourcetype) {
		this.resourcetype = resourcetype;
	}

	/**
	 * Returns the live list, so callers can add addresses to it directly.
	 */
	public List<String> getPicUrlsList() {
		return picUrlsList;
	}

	/**
	 * Stores the given list itself. Passing null replaces the empty default, and getPicUrlsList
	 * then returns null.
	 */
	public void setPicUrlsList(List<String> picUrlsList) {
		this.picUrlsList = picUrlsList;
	}
}
