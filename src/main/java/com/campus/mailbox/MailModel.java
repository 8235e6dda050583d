/*
 * Holds one mailbox entry as a serializable bean: post text and media links, creator and updater
 * details, like and reply counts, and the fields of a question with its expert and reservation
 * state. Each field is reached only through its own getter and setter, which copy nothing and
 * check nothing, so a reader gets exactly the value last set. MailSearchActivity keeps a list of
 * these models and, when a MailEvent arrives, finds the entry to remove or replace by comparing
 * getProb_id values.
 */
package com.campus.mailbox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Serializable, so an instance can go through Java object serialization as long as the
 * list held in imgcontentList is itself serializable; the default ArrayList is.
 */
public class MailModel implements Serializable {
	private String circleId = "";// 信箱表id
	private String content = ""; // 内容
	private String createTime = "";// 创建时间
	private String createUserAccount = ""; // 创建人的账号
	private String createUserName = "";// 创建人的姓名
	private String updateUserName = "";// 更新人姓名
	private String updateUserAccount = "";// 更新人账号
	private String updateTime = "";// 更新时间
	/**
	 * A new instance reports status 1, limitStatus 0 and resourceType 0 until a setter changes
	 * them.
	 */
	private int status = 1;
	private int limitStatus = 0;
	private int resourceType = 0;
	/**
	 * Starts as an empty, mutable list, so it is non-null unless setImgcontentList is given null.
	 */
	private List<String> imgcontentList = new ArrayList<String>();// 图片url
	private String videocontent = "";//视频地址url
	private String videoimgurl = "";//视频封面图片
	private String videolong = "";//视频长度
	/**
	 * Plain counters set from outside; nothing here changes them when praiseStatus changes.
	 */
	private int pariseCount = 0;//点赞数量
	/**
	 * Unlike most String fields, this one starts as null, as do prob_id, prob_type, prob_title,
	 * click_num, expert_name and expert_id, so readers must check for null before calling methods
	 * on them.
	 */
	private String praiseStatus;
	private int replyCount = 0;//评论数量
	/**
	 * Kept apart from the String createTime and updateTime; setting one never updates the other,
	 * so each must be set on its own.
	 */
	private long createTimeLong = 0;
	private long updateTimeLong = 0;
	private String headphotoUrl = "";
	/**
	 * Acts as the identity of an entry when the search screen removes or replaces items; an entry
	 * whose prob_id is null never matches.
	 */
	private String prob_id;//问题编码
	private String prob_type;
	private String prob_title;//问题主题
	/**
	 * Held as text rather than a number, so any arithmetic needs parsing first.
	 */
	private String click_num;//点击次数
	/**
	 * Starts as an empty string, while prob_type starts as null.
	 */
	private String prob_type_id = "";
	private long cur_time_long = 0;//当前时间
	private String reservationState = "";//当前预约状态
	private String expert_name;//专家姓名
	private String expert_id;//专家id

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateUserAccount() {
		return createUserAccount;
	}

	public void setCreateUserAccount(String createUserAccount) {
		this.createUserAccount = createUserAccount;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getUpdateUserName() {
		return updateUserName;
	}

	public void setUpdateUserName(String updateUserName) {
		this.updateUserName = updateUserName;
	}

	public String getUpdateUserAccount() {
		return updateUserAccount;
	}

	public void setUpdateUserAccount(String updateUserAccount) {
		this.updateUserAccount = updateUserAccount;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getLimitStatus() {
		return limitStatus;
	}

	public void setLimitStatus(int limitStatus) {
		this.limitStatus = limitStatus;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public int getResourceType() {
		return resourceType;
	}

	/**
	 * Returns the stored list itself, so adding to the returned list changes this model.
	 */
	public List<String> getImgcontentList() {
		return imgcontentList;
	}

	/**
	 * Stores the reference as given, so later changes the caller makes to that list show through
	 * here, and null is kept as null.
	 */
	public void setImgcontentList(List<String> imgcontentList) {
		this.imgcontentList = imgcontentList;
	}

	public String getVideocontent() {
		return videocontent;
	}

	public void setVideocontent(String videocontent) {
		this.videocontent = videocontent;
	}

	public String getVideoimgurl() {
		return videoimgurl;
	}

	public void setVideoimgurl(String videoimgurl) {
		this.videoimgurl = videoimgurl;
	}

	public String getVideolong() {
		return videolong;
	}

	public void setVideolong(String videolong) {
		this.videolong = videolong;
	}

	public void setPariseCount(int pariseCount) {
		this.pariseCount = pariseCount;
	}

	public int getPariseCount() {
		return pariseCount;
	}

	public String getPraiseStatus() {
		return praiseStatus;
	}

	public void setPraiseStatus(String praiseStatus) {
		this.praiseStatus = praiseStatus;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}
	public long getCreateTimeLong() {
		return createTimeLong;
	}

	public void setCreateTimeLong(long createTimeLong) {
		this.createTimeLong = createTimeLong;
	}

	public long getUpdateTimeLong() {
		return updateTimeLong;
	}

	public void setUpdateTimeLong(long updateTimeLong) {
		this.updateTimeLong = updateTimeLong;
	}

	public String getHeadphotoUrl() {
		return headphotoUrl;
	}

	public void setHeadphotoUrl(String headphotoUrl) {
		this.headphotoUrl = headphotoUrl;
	}

	public String getProb_id() {
		return prob_id;
	}

	public void setProb_id(String prob_id) {
		this.prob_id = prob_id;
	}

	public String getProb_type() {
		return prob_type;
	}

	public void setProb_type(String prob_type) {
		this.prob_type = prob_type;
	}

	public String getProb_title() {
		return prob_title;
	}

	public void setProb_title(String prob_title) {
		this.prob_title = prob_title;
	}

	public String getClick_num() {
		return click_num;
	}

	public void setClick_num(String click_num) {
		this.click_num = click_num;
	}

	public String getProb_type_id() {
		return prob_type_id;
	}

	public void setProb_type_id(String prob_type_id) {
		this.prob_type_id = prob_type_id;
	}

	public long getCur_time_long() {
		return cur_time_long;
	}

	public void setCur_time_long(long cur_time_long) {
		this.cur_time_long = cur_time_long;
	}

	public String getReservationState() {
		return reservationState;
	}

	public void setReservationState(String reservationState) {
		this.reservationState = reservationState;
	}

	public String getExpert_name() {
		return expert_name;
	}

	public void setExpert_name(String expert_name) {
		this.expert_name = expert_name;
	}

	public String getExpert_id() {
		return expert_id;
	}

	public void setExpert_id(String expert_id) {
		this.expert_id = expert_id;
	}

}
