/*
 * Holds one study-forum entry as a plain serializable bean: author and editor details, text, image
 * or video content, praise and reply counts, timestamps, and question and expert fields. Nothing
 * is computed here; each getter returns its field and each setter replaces it without any
 * validation. StudyForumSearchActivity keeps a list of these, hands it to its adapter, and matches
 * entries by getProb_id when an event removes or replaces one.
 */
package com.mx.torvazo.studyforum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reservation Expert For Friend Circle Model
 *
 */
public class StudyForumModel implements Serializable {
    /**
     * Most String fields start as the empty string, so their getters return "" rather than null
     * until set; praiseStatus and the question and expert fields further down have no initializer
     * and start as null.
     */
    private String type = "";//待约专家，答疑系统标志
    private String circleId = "";
    private String createTime = "";
    private String createUserAccount = "";
    private String createUserName = "";
    private String updateUserName = "";
    private String updateUserAccount = "";
    private String updateTime = "";
    /**
     * Starts at 1; nothing in this class limits it to a set of values, so any int a caller passes
     * is kept.
     */
    private int status = 1;
    private int limitStatus = 0;//可查看朋友圈   0可查看 1不可查看
    private int resourceType = 0;  // 0是图片加文字 1视频加文字
    private String content = "";
    /**
     * Starts as an empty ArrayList, and getImgcontentList returns this same list rather than a
     * copy, so a caller that adds to it changes the model.
     */
    private List<String> imgcontentList = new ArrayList<String>();
    private String videocontent = "";//视频地址url
    private String videoimgurl = "";  // 视频封面url
    private String videolong = "";  // 视频时长

    private int pariseCount = 0;//点赞列表大小
    /**
     * Unlike the counts around it, this has no initializer and stays null until setPraiseStatus
     * runs.
     */
    private String praiseStatus;//点赞状态
    private int replyCount = 0;//评论大小
    /**
     * The millisecond times are stored apart from the String times createTime and updateTime:
     * setting one never changes the other, so a caller that needs both to agree must set both.
     */
    private long createTimeLong = 0L;//创建时间毫秒
    private long updateTimeLong = 0L;
    private String headphotoUrl = "";

    /**
     * These question fields start as null; prob_id is the key the search screen compares when an
     * event removes or replaces an entry, so an entry whose prob_id is null is never matched
     * there.
     */
    private String prob_id;
    private String prob_type;
    private String prob_title;
    /**
     * Kept as a String, so a caller that wants a number has to parse it; an unset value is null,
     * not "0".
     */
    private String click_num;//点击数量
    private String prob_type_id;
    private String expert_name;
    private String expert_id;
    /**
     * Starts at 0 and changes only through setCur_time_long.
     */
    private long cur_time_long = 0L;
    /**
     * Defaults to the empty string, unlike the other String fields in this group, which default to
     * null.
     */
    private String reservationState = "";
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
    public void setResourceType(int resourceType){this.resourceType = resourceType;}
    public int getResourceType(){  return resourceType; }
    public List<String> getImgcontentList() {
        return imgcontentList;
    }

    /**
     * The given reference is stored as is; passing null makes getImgcontentList return null
     * instead of an empty list.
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
    /**
     * This setter and getPariseCount carry the praise count; no check stops a negative value.
     */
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
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
