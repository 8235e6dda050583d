/*
 * Wraps the caller's AsyEvent once in MainThreadAsyEvent. User code, token, name and unit code are
 * read from preferences at construction, so every request uses the credentials present then. List
 * and search answers go through posts and parserData, which build StudyForumModel rows and pass a
 * MailOperator.page result to onSuccess. Reply answers are parsed by MailOperator.replies into
 * StudyForumDiscuss. Praise and delete go through MailOperator.post, and getServerList fills the
 * caller's lists for the subscription picker.
 */
package com.mx.torvazo.studyforum;

import android.content.Context;

import com.campus.application.MyApplication;
import com.campus.mailbox.MailOperator;
import com.campus.publish.MainThreadAsyEvent;
import com.campus.publish.PublishDiscuss;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.model.ServerSubscriptionItem;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.base64.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习论坛的数据操作：帖子列表、回复列表、搜索、点赞、删除、问题分类 (the shared request and answer parts are
 * MailOperator's). Callbacks reach the AsyEvent on the main thread. Posting and replying: MailOperator for
 * StudyForumIssueActivity.
 */
public class StudyForum {

	/**
	 * Every success and failure of this class goes through this wrapper, never through the
	 * caller's event directly.
	 */
	private AsyEvent mEvent;
	private Context mContext;
	private String userCode = "";
	private String token = "";
	private String userName = "";
	private String schoolId = "";
	/**
	 * Null when built with the two-argument constructor. Every method that calls getNetInterFace
	 * needs the three-argument one.
	 */
	private MyApplication mApplication;

	public StudyForum(Context context, AsyEvent asyEvent, MyApplication app) {
		mEvent = new MainThreadAsyEvent(asyEvent);
		mContext = context;
		userCode = PreferencesUtils.getSharePreStr(context, "USER_NAME");
		token = PreferencesUtils.getSharePreStr(context, "EncodeStr");
		userName = PreferencesUtils.getSharePreStr(context, "TRUENAME");
		schoolId = PreferencesUtils.getSharePreStr(context, "UNITCODE");
		mApplication = app;
	}

	/** Without the application: only praise and delete work. */
	public StudyForum(Context context, AsyEvent asyEvent) {
		this(context, asyEvent, null);
	}

	/**
	 * 获取帖子列表
	 *
	 * @param newstr
	 *            "new" 比 startId 新的帖子（startId 为空即最新一页），"old" 比 startId 旧的帖子
	 */
	public void loadStudyForumList(final String modelcode, final String newstr, final String startId,
			String num, String type, String probTypeId) {
		// On failure the caller gets MailOperator.failureMap(newstr, startId), telling it which
		// page failed. On success the page carries "flushType" with newstr.
		mApplication.getNetInterFace().getStudyForumList(modelcode, newstr, startId, num, type, probTypeId,
				userCode, token, new MailOperator.Answer(mEvent) {
					@Override
					public void onResult(String result) {
						posts(result, modelcode, "flushType", newstr, MailOperator.failureMap(newstr, startId));
					}
				});
	}

	/**
	 * 获取帖子的回复列表
	 */
	public void loadStudyForumDiscuss(final String newstr, final String startId, String num, String probId) {
		mApplication.getNetInterFace().getStudyForumDiscussList(newstr, startId, num, probId, userCode, token,
				new MailOperator.Answer(mEvent) {
					@Override
					public void onResult(String result) {
						// Parsing and both callbacks are left to MailOperator.replies, with
						// StudyForumDiscuss as the row type.
						MailOperator.replies(mContext, mEvent, result, newstr, startId, StudyForumDiscuss.class);
					}
				});
	}

	/**
	 * 搜索帖子
	 *
	 * @param startId
	 *            为空是第一页，否则为上一页的最小ID
	 */
	public void SearchStudyForumList(final String modelcode, String content, final String startId) {
		mApplication.getNetInterFace().searchStudyForumList(modelcode, content, startId, userCode, token,
				new MailOperator.Answer(mEvent) {
					@Override
					public void onResult(String result) {
						// The success page carries "startId" with the requested startId, and the
						// failure value is that startId itself.
						posts(result, modelcode, "startId", startId, startId);
					}
				});
	}

	/** 点赞 → onSuccess(probid) */
	public void asyExcuePraise(String probid, String replyid) {
		MailOperator.post(mEvent, StudyApplication.STUDYFORUM_UP, MailOperator.ids(userCode, token, probid, replyid),
				probid, "操作失败，请重试！");
	}

	/** 删除自己的帖子 → onSuccess(probid) */
	public void asyExcueDel(String probid, String replyid) {
		MailOperator.post(mEvent, StudyApplication.STUDYFORUM_DELETE,
				MailOperator.ids(userCode, token, probid, replyid), probid, "删除失败，请重试！");
	}

	/**
	 * 获取问题分类：listPare 得到大类，listAllSub 得到所有小类（带父类的ID和名称）。
	 */
	public void getServerList(final List<ServerSubscriptionItem> listPare,
			final List<ServerSubscriptionItem> listAllSub) {
		// Sends token, user code, user name and unit code, all read at construction.
		mApplication.getNetInterFace().getRmisList(token, userCode, userName, schoolId,
				new MailOperator.Answer(mEvent) {
					@Override
					public void onResult(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Only a "result" of "0" counts as success. Any other value fails
							// before the lists are touched.
							if (!"0".equals(PreferencesUtils.isNull(jsonObject, "result"))) {
								mEvent.onFailure("网络连接失败");
								return;
							}
							JSONArray classifys = new JSONArray(PreferencesUtils.isNull(jsonObject, "classifys"));
							for (int i = 0; i < classifys.length(); i++) {
								JSONObject classify = classifys.getJSONObject(i);
								String classifyId = PreferencesUtils.isNull(classify, "classifyId");
								String classifyName = PreferencesUtils.isNull(classify, "classifyName");
								ServerSubscriptionItem pare = new ServerSubscriptionItem();
								pare.setSubId(classifyId);
								pare.setSubName(classifyName);
								// Each parent is appended before its sub classifications. The
								// caller's lists are appended to and never cleared here.
								listPare.add(pare);
								JSONArray subs = new JSONArray(PreferencesUtils.isNull(classify, "subClassifys"));
								for (int j = 0; j < subs.length(); j++) {
									JSONObject sub = subs.getJSONObject(j);
									ServerSubscriptionItem item = new ServerSubscriptionItem();
									item.setSubId(PreferencesUtils.isNull(sub, "subId"));
									item.setSubName(PreferencesUtils.isNull(sub, "subName"));
									// Each sub item carries its parent's id and name, which the
									// subscription picker uses to filter and to subscribe.
									item.setPareId(classifyId);
									item.setPareName(classifyName);
									item.setHaibao(PreferencesUtils.isNull(sub, "haibao"));
									item.setSubDesc(PreferencesUtils.isNull(sub, "subDesc"));
									item.setSubType(PreferencesUtils.isNull(sub, "subType"));
									listAllSub.add(item);
								}
							}
							mEvent.onSuccess("");
						} catch (Exception e) {
							e.printStackTrace();
							// A parse error part way through reports failure but leaves the items
							// added so far in the lists.
							mEvent.onFailure("网络连接失败");
						}
					}
				});
	}

	/** Posts of a list or search answer: onSuccess(page(.., key, value)), else onFailure(failure). */
	private void posts(String result, String modelcode, String key, Object value, Object failure) {
		try {
			JSONObject json = new JSONObject(result);
			// Only a ret of "true" succeeds. Anything else, or an exception in parsing, falls
			// through to onFailure with the given value.
			if ("true".equals(PreferencesUtils.isNull(json, "ret"))) {
				ArrayList<StudyForumModel> rows = new ArrayList<StudyForumModel>();
				parserData(modelcode, rows, json.getJSONArray("lists"));
				mEvent.onSuccess(MailOperator.page(json, "friendsList", rows, key, value));
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mEvent.onFailure(failure);
	}

	/**
	 * 解析帖子。type 设为 modelcode，本地缓存表按它查询。
	 */
	private void parserData(String modelcode, List<StudyForumModel> friendsList, JSONArray jsonArray)
			throws JSONException {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.getJSONObject(i);
			StudyForumModel friend = new StudyForumModel();
			// Every row of the page gets the same modelcode as its type.
			friend.setType(modelcode);
			friend.setProb_id(PreferencesUtils.isNull(item, "prob_id"));
			friend.setProb_type_id(PreferencesUtils.isNull(item, "prob_type_id"));
			friend.setProb_type(PreferencesUtils.isNull(item, "prob_type"));
			friend.setProb_title(PreferencesUtils.isNull(item, "prob_title"));
			friend.setContent(PreferencesUtils.isNull(item, "prob_content"));
			friend.setCreateTime(PreferencesUtils.isNull(item, "create_time"));
			friend.setCreateUserAccount(PreferencesUtils.isNull(item, "create_user_account"));
			friend.setCreateUserName(PreferencesUtils.isNull(item, "create_user_name"));
			friend.setUpdateTime(PreferencesUtils.isNull(item, "update_time"));
			friend.setUpdateUserAccount(PreferencesUtils.isNull(item, "update_user_account"));
			friend.setUpdateUserName(PreferencesUtils.isNull(item, "update_user_name"));
			friend.setHeadphotoUrl(PreferencesUtils.isNull(item, "headphoto"));
			// getInt and getLong throw for a missing status, reply_num, resource_type or time
			// field, turning the whole page into onFailure. click_num and like_num instead default
			// to 0.
			friend.setStatus(item.getInt("status"));
			friend.setClick_num(String.valueOf(item.optInt("click_num", 0)));
			friend.setReplyCount(item.getInt("reply_num"));
			friend.setResourceType(item.getInt("resource_type"));
			friend.setCreateTimeLong(item.getLong("create_time_long"));
			friend.setUpdateTimeLong(item.getLong("update_time_long"));
			friend.setCur_time_long(item.getLong("cur_time_long"));
			friend.setPariseCount(item.optInt("like_num", 0));
			friend.setPraiseStatus(PreferencesUtils.isNull(item, "praiseStatus"));

			// callbackdata is Base64-decoded and parsed as JSON, and a failure here also fails the
			// whole page. Its textcontent replaces the prob_content set above.
			JSONObject jsonData = new JSONObject(Base64.decode(PreferencesUtils.isNull(item, "callbackdata")));
			friend.setContent(PreferencesUtils.isNull(jsonData, "textcontent"));
			friend.setVideocontent(PreferencesUtils.isNull(jsonData, "videocontent"));
			friend.setVideoimgurl(PreferencesUtils.isNull(jsonData, "videoimgurl"));
			friend.setVideolong(PreferencesUtils.isNull(jsonData, "videolong"));
			// The image URLs are split into a list by PublishDiscuss.splitUrls.
			friend.setImgcontentList(PublishDiscuss.splitUrls(PreferencesUtils.isNull(jsonData, "imgcontent")));
			friendsList.add(friend);
		}
	}
}
