/*
 * Wraps three reservation calls behind one AsyEvent. The search goes through the application's
 * GetInterFace, while booking and deleting build form pairs and share post, which sends them with
 * HttpPostNetData and maps the answer to onSuccess or onFailure. Each callback first gets onStart.
 * Account and token are read from preferences once, in the constructor, so a later login change
 * needs a new instance; parse turns each list row into a StudyForumModel.
 */
package com.mx.torvazo.asynctask;

import android.content.Context;

import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.HttpPostNetData;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.studyforum.StudyForumModel;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.base64.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专家预约：预约专家（APPOINT_SAVE）、删除我的预约（APPOINT_DELETE）、搜索我的预约。
 * <p>
 * Every AsyEvent callback arrives on the main thread. The search needs the application (the
 * three-argument constructor); booking and deleting do not.
 */
public class ReservationExpert {

	private AsyEvent mEvent;
	private Context mContext;
	private MyApplication mApplication;
	private String userCode;
	private String token;

	public ReservationExpert(Context context, AsyEvent event) {
		this(context, event, null);
	}

	public ReservationExpert(Context context, AsyEvent event, MyApplication application) {
		mContext = context;
		mEvent = event;
		mApplication = application;
		// USER_NAME and EncodeStr are sent as usercode and token with every call.
		userCode = PreferencesUtils.getSharePreStr(context, "USER_NAME");
		token = PreferencesUtils.getSharePreStr(context, "EncodeStr");
	}

	/**
	 * 搜索我的预约 → onSuccess(Map: friendsList ArrayList&lt;StudyForumModel&gt;, startId, minRecordId),
	 * onFailure(startId).
	 *
	 * @param newstr
	 *            "new" 第一页（startId 为空），"old" 比 startId 旧的预约
	 */
	public void SearchMyReservationList(String keyword, String newstr, String num, final String startId) {
		mApplication.getNetInterFace().searchMyReservationList(keyword, newstr, num, startId, userCode, token,
				new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
						mEvent.onStart();
					}

					@Override
					public void onResult(String result) {
						try {
							JSONObject json = new JSONObject(result);
							// Any ret other than "true", a missing lists array or one bad row (see
							// parse) ends in onFailure(startId) for the whole page.
							if ("true".equals(PreferencesUtils.isNull(json, "ret"))) {
								// friendsList keeps the server's row order.
								ArrayList<StudyForumModel> friendsList = new ArrayList<StudyForumModel>();
								JSONArray lists = json.getJSONArray("lists");
								for (int i = 0; i < lists.length(); i++) {
									friendsList.add(parse(lists.getJSONObject(i)));
								}
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("friendsList", friendsList);
								// startId is echoed in both outcomes, letting the caller match an
								// answer to its request; minRecordId is 0 when the server omits
								// it.
								map.put("startId", startId);
								map.put("minRecordId", json.optInt("min_record_id", 0));
								mEvent.onSuccess(map);
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						mEvent.onFailure(startId);
					}
				});
	}

	/**
	 * 预约专家 → onSuccess("预约成功！"), onFailure(the server's message).
	 *
	 * @param data
	 *            Base64 of {textcontent, imgcontent, videocontent, videoimgurl, videolong}
	 */
	public void asyExcueIssue(String data, String resourceType, String apptitle, String subid, String expertJid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("usercode", userCode));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("data", data));
		params.add(new BasicNameValuePair("resourcetype", resourceType));
		params.add(new BasicNameValuePair("apptitle", apptitle));
		// A null subid is sent as an empty string.
		params.add(new BasicNameValuePair("subid", subid == null ? "" : subid));
		params.add(new BasicNameValuePair("expertjid", expertJid));
		post(StudyApplication.APPOINT_SAVE, params, "预约成功！", "预约失败，请重试！");
	}

	/** 删除我的预约 → onSuccess(id) */
	public void asyExcueDel(String id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("usercode", userCode));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("appid", id));
		// The deleted id itself is the success payload, so the caller learns which row to drop.
		post(StudyApplication.APPOINT_DELETE, params, id, "删除失败，请重试！");
	}

	private void post(String url, List<NameValuePair> params, final Object success, final String failureMsg) {
		new HttpPostNetData(new HttpGetNetData.HttpGetInterFace() {
			@Override
			public void onStart() {
				mEvent.onStart();
			}

			@Override
			public void onResult(String result) {
				// The fixed failure text stands unless the server answers with a non-empty msg:
				// {"ret":"false","msg":"full"} reports "full", while text that is not JSON keeps
				// failureMsg.
				String msg = failureMsg;
				try {
					JSONObject json = new JSONObject(result);
					if ("true".equals(PreferencesUtils.isNull(json, "ret"))) {
						// success is handed over unchanged: a message string for booking, the id
						// for deleting.
						mEvent.onSuccess(success);
						return;
					}
					if (PreferencesUtils.isNull(json, "msg").length() > 0) {
						msg = PreferencesUtils.isNull(json, "msg");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mEvent.onFailure(msg);
			}
		}, mContext, false, params).execute(url);
	}

	/** A booking as the lists read it, with its expert and its state ("0" waiting, "1" accepted, "2" refused). */
	private StudyForumModel parse(JSONObject item) throws Exception {
		StudyForumModel m = new StudyForumModel();
		m.setProb_id(PreferencesUtils.isNull(item, "prob_id"));
		m.setProb_title(PreferencesUtils.isNull(item, "prob_title"));
		m.setProb_type_id(PreferencesUtils.isNull(item, "prob_type_id"));
		m.setProb_type(PreferencesUtils.isNull(item, "prob_type"));
		m.setCreateUserAccount(PreferencesUtils.isNull(item, "create_user_account"));
		m.setCreateUserName(PreferencesUtils.isNull(item, "create_user_name"));
		m.setHeadphotoUrl(PreferencesUtils.isNull(item, "headphoto"));
		// Missing numbers fall back to defaults: status, replies and likes 0, resource type 1,
		// times 0.
		m.setStatus(item.optInt("status", 0));
		m.setReplyCount(item.optInt("reply_num", 0));
		m.setResourceType(item.optInt("resource_type", 1));
		m.setCreateTimeLong(item.optLong("create_time_long", 0L));
		m.setUpdateTimeLong(item.optLong("update_time_long", 0L));
		m.setCur_time_long(item.optLong("cur_time_long", 0L));
		m.setPariseCount(item.optInt("like_num", 0));
		m.setPraiseStatus(PreferencesUtils.isNull(item, "praiseStatus"));
		m.setExpert_id(PreferencesUtils.isNull(item, "expert_id"));
		m.setExpert_name(PreferencesUtils.isNull(item, "expert_name"));
		m.setReservationState(PreferencesUtils.isNull(item, "app_state"));
		// callbackdata holds the Base64 of a JSON object with the same keys that asyExcueIssue's
		// data carries. If it does not decode to a JSON object, parse throws and the whole search
		// fails.
		JSONObject data = new JSONObject(Base64.decode(PreferencesUtils.isNull(item, "callbackdata")));
		m.setContent(PreferencesUtils.isNull(data, "textcontent"));
		m.setVideocontent(PreferencesUtils.isNull(data, "videocontent"));
		m.setVideoimgurl(PreferencesUtils.isNull(data, "videoimgurl"));
		m.setVideolong(PreferencesUtils.isNull(data, "videolong"));
		ArrayList<String> imgs = new ArrayList<String>();
		String imgcontent = PreferencesUtils.isNull(data, "imgcontent");
		// imgcontent is a comma-joined url list: "a.jpg,b.jpg" gives two entries and an empty
		// value gives none.
		if (imgcontent.length() > 0) {
			// String.split drops trailing empty pieces, so "a.jpg," gives one url.
			for (String url : imgcontent.split(",")) {
				imgs.add(url);
			}
		}
		m.setImgcontentList(imgs);
		return m;
	}
}
