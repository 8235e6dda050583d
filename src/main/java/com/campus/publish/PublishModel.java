/*
 * A serializable data holder for one published item, as filled by the screens that list and search
 * posts. It carries post fields (text, image list, video details, like and reply counts, author
 * and editor), a second group of question and expert fields named prob_* and expert_*, and a
 * reservation state. There is no logic beyond plain getters and setters, so the holder keeps no
 * rule of its own between fields. The search screen in this package matches list entries to
 * incoming events by prob_id.
 */
package com.campus.publish;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Java serialization of an instance only succeeds if the list given to setImgcontentList is
 * serializable; the default ArrayList is.
 */
public class PublishModel implements Serializable
{
	/**
	 * Most String fields start as "" so their getters return non-null text until a setter stores
	 * null.
	 */
	private String circleId = "";
	private String createTime = "";
	private String createUserAccount = "";
	private String createUserName = "";
	private String updateUserName = "";
	private String updateUserAccount = "";
	private String updateTime = "";
	/**
	 * status starts at 1, while limitStatus, resourceType and the counters start at 0.
	 */
	private int status = 1;// 状态
	private int limitStatus = 0;// 权限状态
	private int resourceType = 0;// 资源类型
	private String content = "";
	/**
	 * Never null by default, so callers can add to it without a setter call.
	 */
	private List<String> imgcontentList = new ArrayList<String>();
	private String videocontent = "";
	private String videoimgurl = "";
	private String videolong = "";
	private int pariseCount = 0;//点赞数目
	/**
	 * Unlike the other post fields this one has no initializer and starts null.
	 */
	private String praiseStatus;//点赞状态
	private int replyCount = 0;//回复数目
	/**
	 * The long timestamps are separate from the String times: setting createTime does not change
	 * createTimeLong, or the reverse.
	 */
	private long createTimeLong = 0;
	private long updateTimeLong = 0;
	private String headphotoUrl = "";
	
	/**
	 * These fields have no initializer and start null, except prob_type_id ("") and cur_time_long
	 * (0).
	 */
	private String prob_id ;
	private String prob_type ;// 提问类型
	private String prob_title;
	/**
	 * Held as text, not a number, so callers must parse it before doing arithmetic.
	 */
	private String click_num;
	private String prob_type_id="";
	private String expert_name;
	private String expert_id;
	private long cur_time_long=0;
	private String reservationState="";
	
	
	
	public String getCircleId()
	{
		return circleId;
	}
	
	
	public void setCircleId(String circleId)
	{
		this.circleId = circleId;
	}
	
	
	public String getContent()
	{
		return content;
	}
	
	
	public void setContent(String content)
	{
		this.content = content;
	}
	
	
	public String getCreateTime()
	{
		return createTime;
	}
	
	
	public void setCreateTime(String createTime)
	{
		this.createTime = createTime;
	}
	
	
	public String getCreateUserAccount()
	{
		return createUserAccount;
	}
	
	
	public void setCreateUserAccount(String createUserAccount)
	{
		this.createUserAccount = createUserAccount;
	}
	
	
	public String getCreateUserName()
	{
		return createUserName;
	}
	
	
	public void setCreateUserName(String createUserName)
	{
		this.createUserName = createUserName;
	}
	
	
	public String getUpdateUserName()
	{
		return updateUserName;
	}
	
	
	public void setUpdateUserName(String updateUserName)
	{
		this.updateUserName = updateUserName;
	}
	
	
	public String getUpdateUserAccount()
	{
		return updateUserAccount;
	}
	
	
	public void setUpdateUserAccount(String updateUserAccount)
	{
		this.updateUserAccount = updateUserAccount;
	}
	
	
	public String getUpdateTime()
	{
		return updateTime;
	}
	
	
	public void setUpdateTime(String updateTime)
	{
		this.updateTime = updateTime;
	}
	
	
	public int getStatus()
	{
		return status;
	}
	
	
	public void setStatus(int status)
	{
		this.status = status;
	}
	
	
	public int getLimitStatus()
	{
		return limitStatus;
	}
	
	
	public void setLimitStatus(int limitStatus)
	{
		this.limitStatus = limitStatus;
	}
	
	
	public void setResourceType(int resourceType)
	{
		this.resourceType = resourceType;
	}
	
	
	public int getResourceType()
	{
		return resourceType;
	}
	
	
	/**
	 * Returns the live list, so changes made through it alter this model.
	 */
	public List<String> getImgcontentList()
	{
		return imgcontentList;
	}
	
	
	/**
	 * Keeps the given reference as is, so later changes to that list show here.
	 */
	public void setImgcontentList(List<String> imgcontentList)
	{
		this.imgcontentList = imgcontentList;
	}
	
	
	public String getVideocontent()
	{
		return videocontent;
	}
	
	
	public void setVideocontent(String videocontent)
	{
		this.videocontent = videocontent;
	}
	
	
	public String getVideoimgurl()
	{
		return videoimgurl;
	}
	
	
	public void setVideoimgurl(String videoimgurl)
	{
		this.videoimgurl = videoimgurl;
	}
	
	
	
	public String getVideolong()
	{
		return videolong;
	}


	public void setVideolong(String videolong)
	{
		this.videolong = videolong;
	}


	/**
	 * The counter is an int, while the matching praiseStatus is free text.
	 */
	public void setPariseCount(int pariseCount)
	{
		this.pariseCount = pariseCount;
	}
	
	
	public int getPariseCount()
	{
		return pariseCount;
	}
	
	

	public String getPraiseStatus()
	{
		return praiseStatus;
	}


	public void setPraiseStatus(String praiseStatus)
	{
		this.praiseStatus = praiseStatus;
	}


	public int getReplyCount()
	{
		return replyCount;
	}
	
	
	public void setReplyCount(int replyCount)
	{
		this.replyCount = replyCount;
	}
	
	
	public long getCreateTimeLong()
	{
		return createTimeLong;
	}
	
	
	public void setCreateTimeLong(long createTimeLong)
	{
		this.createTimeLong = createTimeLong;
	}
	
	
	public long getUpdateTimeLong()
	{
		return updateTimeLong;
	}
	
	
	public void setUpdateTimeLong(long updateTimeLong)
	{
		this.updateTimeLong = updateTimeLong;
	}
	
	
	public String getHeadphotoUrl()
	{
		return headphotoUrl;
	}
	
	
	public void setHeadphotoUrl(String headphotoUrl)
	{
		this.headphotoUrl = headphotoUrl;
	}


	/**
	 * May return null when never set; the search screen checks for null before comparing.
	 */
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


	/**
	 * Starts as "", so the getter returns empty text rather than null until a setter stores null.
	 */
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
