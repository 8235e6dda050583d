/*
 * Holds one reply's fields, with every string starting empty and the picture list starting as an
 * empty ArrayList. read copies the reply's own JSON keys, then decodes the Base64 callbackData
 * into a nested JSON object whose text, video and comma-joined picture fields replace or add to
 * them. splitUrls turns that picture string into the list PublishDiscussAdapter shows.
 */
package com.campus.publish;

import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.base64.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** One comment under a post (信息发布), as PublishOperator.loadPublishDiscuss reads it. */
public class PublishDiscuss {

	private String reply_id = "";
	private String prob_id = "";
	private String user_account = "";
	private String user_name = "";
	private String reply_content = "";
	private String reply_time = "";
	private String reply_user_account = "";
	private String reply_user_name = "";
	private String reply_reply_id = "";
	private String head_imgurl = "";
	private String resourcetype = "";
	private String reply_like_num = "";
	private String videocontent = "";
	private String videoimgurl = "";
	private String videolong = "";
	/**
	 * This is the current time sent with the reply. The adapter passes it with reply_time_long to
	 * Utils.getInterval, so both times shown as an age come from the reply itself.
	 */
	private long cur_time_long;
	private long reply_time_long;
	/**
	 * read replaces this with a fresh list from splitUrls, so after read it is always an
	 * ArrayList.
	 */
	private List<String> picUrlsList = new ArrayList<String>();

	public void setReply_id(String reply_id) {
		this.reply_id = reply_id;
	}

	public void setProb_id(String prob_id) {
		this.prob_id = prob_id;
	}

	public void setUser_account(String user_account) {
		this.user_account = user_account;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getReply_content() {
		return reply_content;
	}

	public void setReply_content(String reply_content) {
		this.reply_content = reply_content;
	}

	public void setReply_time(String reply_time) {
		this.reply_time = reply_time;
	}

	public void setReply_user_account(String reply_user_account) {
		this.reply_user_account = reply_user_account;
	}

	public void setReply_user_name(String reply_user_name) {
		this.reply_user_name = reply_user_name;
	}

	public void setReply_reply_id(String reply_reply_id) {
		this.reply_reply_id = reply_reply_id;
	}

	public String getHead_imgurl() {
		return head_imgurl;
	}

	public void setHead_imgurl(String head_imgurl) {
		this.head_imgurl = head_imgurl;
	}

	public String getResourcetype() {
		return resourcetype;
	}

	public void setResourcetype(String resourcetype) {
		this.resourcetype = resourcetype;
	}

	public void setReply_like_num(String reply_like_num) {
		this.reply_like_num = reply_like_num;
	}

	public void setVideocontent(String videocontent) {
		this.videocontent = videocontent;
	}

	public void setVideoimgurl(String videoimgurl) {
		this.videoimgurl = videoimgurl;
	}

	public void setVideolong(String videolong) {
		this.videolong = videolong;
	}

	public long getCur_time_long() {
		return cur_time_long;
	}

	public void setCur_time_long(long cur_time_long) {
		this.cur_time_long = cur_time_long;
	}

	public long getReply_time_long() {
		return reply_time_long;
	}

	public void setReply_time_long(long reply_time_long) {
		this.reply_time_long = reply_time_long;
	}

	/**
	 * Returns the list itself, not a copy; the adapter hands it straight to the grid and the image
	 * pager.
	 */
	public List<String> getPicUrlsList() {
		return picUrlsList;
	}

	public void setPicUrlsList(List<String> picUrlsList) {
		this.picUrlsList = picUrlsList;
	}

	/**
	 * Fills this from one reply of a reply list (mail and forum alike); its callbackData (Base64 JSON)
	 * overrides reply_content with textcontent.
	 */
	public void read(JSONObject item) throws JSONException {
		setReply_id(PreferencesUtils.isNull(item, "reply_id"));
		setProb_id(PreferencesUtils.isNull(item, "prob_id"));
		setUser_account(PreferencesUtils.isNull(item, "user_account"));
		setUser_name(PreferencesUtils.isNull(item, "user_name"));
		setReply_content(PreferencesUtils.isNull(item, "reply_content"));
		setReply_time(PreferencesUtils.isNull(item, "reply_time"));
		setReply_user_account(PreferencesUtils.isNull(item, "reply_user_account"));
		setReply_user_name(PreferencesUtils.isNull(item, "reply_user_name"));
		setReply_reply_id(PreferencesUtils.isNull(item, "reply_reply_id"));
		// The avatar is read from the key headphoto, not head_imgurl.
		setHead_imgurl(PreferencesUtils.isNull(item, "headphoto"));
		setResourcetype(PreferencesUtils.isNull(item, "resourcetype"));
		// getLong throws JSONException when the key is missing or not a number. read then stops
		// with the earlier fields set and the later ones left at their defaults.
		setCur_time_long(item.getLong("cur_time_long"));
		setReply_time_long(item.getLong("reply_time_long"));
		setReply_like_num(PreferencesUtils.isNull(item, "reply_like_num"));
		// If the decoded callbackData text is not a JSON object, the constructor throws
		// JSONException and the text, video and picture fields keep their earlier values.
		JSONObject jsonData = new JSONObject(Base64.decode(PreferencesUtils.isNull(item, "callbackData")));
		setReply_content(PreferencesUtils.isNull(jsonData, "textcontent"));
		setVideocontent(PreferencesUtils.isNull(jsonData, "videocontent"));
		setVideoimgurl(PreferencesUtils.isNull(jsonData, "videoimgurl"));
		setVideolong(PreferencesUtils.isNull(jsonData, "videolong"));
		setPicUrlsList(splitUrls(PreferencesUtils.isNull(jsonData, "imgcontent")));
	}

	/** "u1,u2" → [u1, u2]; "" → empty list (an ArrayList: the screens cast it). */
	public static ArrayList<String> splitUrls(String imgUrls) {
		ArrayList<String> list = new ArrayList<String>();
		// imgUrls must not be null, since it reaches split. Only the exact empty string gives no
		// entries. "a" gives one entry, "a,,b" gives three with an empty middle one, and "a,b,"
		// gives two because split drops trailing empty strings.
		if (!"".equals(imgUrls)) {
			for (String url : imgUrls.split(",")) {
				list.add(url);
			}
		}
		return list;
	}
}
