package com.campus.mailbox;

import android.content.Context;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.campus.publish.MainThreadAsyEvent;
import com.campus.publish.PublishDiscuss;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.studyforum.StudyForumIssueActivity;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.base64.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 党群信箱 server calls (StudyApplication.Mail_*), after com.campus.publish.PublishOperator: the same
 * requests, answers and callback payloads, with MailModel / MailDiscuss, a status filter on the list
 * (-1 = all, 0 = not replied, 1 = replied) and no orgid. Callbacks reach the AsyEvent on the main thread.
 * The list, search and reply loaders need the MyApplication form of the constructor.
 */
public class MailOperator {

	private HttpUtils http = new HttpUtils();

	private AsyEvent mEvent;
	private Context mContext;
	private String userCode = "";
	private String token = "";
	private MyApplication mApplication;
	/** StudyForumIssueActivity is this screen for the forum: its letters and replies go to STUDYFORUM_*. */
	private boolean forum;

	public MailOperator(Context context, AsyEvent asyEvent, MyApplication app) {
		mEvent = new MainThreadAsyEvent(asyEvent);
		mContext = context;
		userCode = PreferencesUtils.getSharePreStr(context, "USER_NAME");
		token = PreferencesUtils.getSharePreStr(context, "EncodeStr");
		mApplication = app;
		forum = context instanceof StudyForumIssueActivity;
	}

	public MailOperator(Context context, AsyEvent asyEvent) {
		this(context, asyEvent, null);
	}

	/**
	 * 获取信件列表. Success: Map{maxRecordId, minRecordId, friendsList, flushType}; failure:
	 * HashMap{flushType, firstFailure="500" on a first load}.
	 */
	public void loadMailList(final int status, final String modelcode, final String newstr, final String startId,
			final String num, final String type, final String questionTypeId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mApplication.getNetInterFace().getMailList(status, modelcode, newstr, startId, num, type,
							questionTypeId, userCode, token, new HttpGetNetData.HttpGetInterFace() {
								@Override
								public void onStart() {
									mEvent.onStart();
								}

								@Override
								public void onResult(String result) {
									try {
										JSONObject jsonObject = new JSONObject(result);
										if ("true".equals(PreferencesUtils.isNull(jsonObject, "ret"))) {
											Map<String, Object> mails = new HashMap<String, Object>();
											List<MailModel> friendsList = new ArrayList<MailModel>();
											mails.put("maxRecordId", recordId(jsonObject, "max_record_id"));
											mails.put("minRecordId", recordId(jsonObject, "min_record_id"));
											parserData(friendsList, jsonObject.getJSONArray("lists"));
											mails.put("friendsList", friendsList);
											mails.put("flushType", newstr);
											mEvent.onSuccess(mails);
										} else {
											mEvent.onFailure(failureMap(newstr, startId));
										}
									} catch (Exception e) {
										mEvent.onFailure(failureMap(newstr, startId));
									}
								}
							});
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 获取信件回复. Success: Map{maxRecordId, minRecordId, friendDiscussList, flushType}; failure: "500"
	 * on a first load, else 0 (refused) or -1 (unreadable answer), with a toast.
	 */
	public void loadMailDiscuss(final String newstr, final String startId, final String num, final String probid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mApplication.getNetInterFace().getMailDiscussList(newstr, startId, num, probid, userCode, token,
							new HttpGetNetData.HttpGetInterFace() {
								@Override
								public void onStart() {
									mEvent.onStart();
								}

								@Override
								public void onResult(String result) {
									try {
										JSONObject jsonObject = new JSONObject(result);
										if ("true".equals(PreferencesUtils.isNull(jsonObject, "ret"))) {
											Map<String, Object> discussMap = new HashMap<String, Object>();
											List<MailDiscuss> discussList = new ArrayList<MailDiscuss>();
											discussMap.put("maxRecordId", recordId(jsonObject, "max_record_id"));
											discussMap.put("minRecordId", recordId(jsonObject, "min_record_id"));
											JSONArray jsonArray = jsonObject.getJSONArray("lists");
											for (int i = 0; i < jsonArray.length(); i++) {
												discussList.add(parserDiscuss(jsonArray.getJSONObject(i)));
											}
											discussMap.put("friendDiscussList", discussList);
											discussMap.put("flushType", newstr);
											mEvent.onSuccess(discussMap);
										} else {
											if ("new".equals(newstr) && "".equals(startId)) {
												mEvent.onFailure("500");
											} else {
												mEvent.onFailure(0);
											}
											String msg = PreferencesUtils.isNull(jsonObject, "msg");
											Toast.makeText(mContext, "".equals(msg) ? "数据请求失败，请检查网络或稍候重试。" : msg,
													Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										if ("new".equals(newstr) && "".equals(startId)) {
											mEvent.onFailure("500");
										} else {
											mEvent.onFailure(-1);
										}
										Toast.makeText(mContext, "数据请求失败，请检查网络或稍候重试。", Toast.LENGTH_SHORT).show();
										e.printStackTrace();
									}
								}
							});
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 搜索信件. Success: Map{maxRecordId, minRecordId, friendsList, startId}; failure: the startId asked
	 * for.
	 */
	public void SearchMailList(final String type, final String modelcode, final String content, final String startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mApplication.getNetInterFace().searchMailList(type, modelcode, content, startId, userCode, token,
							new HttpGetNetData.HttpGetInterFace() {
								@Override
								public void onStart() {
									mEvent.onStart();
								}

								@Override
								public void onResult(String result) {
									try {
										JSONObject jsonObject = new JSONObject(result);
										if ("true".equals(PreferencesUtils.isNull(jsonObject, "ret"))) {
											Map<String, Object> mails = new HashMap<String, Object>();
											List<MailModel> friendsList = new ArrayList<MailModel>();
											mails.put("maxRecordId", recordId(jsonObject, "max_record_id"));
											mails.put("minRecordId", recordId(jsonObject, "min_record_id"));
											parserData(friendsList, jsonObject.getJSONArray("lists"));
											mails.put("friendsList", friendsList);
											mails.put("startId", startId);
											mEvent.onSuccess(mails);
										} else {
											mEvent.onFailure(startId);
										}
									} catch (Exception e) {
										mEvent.onFailure(startId);
									}
								}
							});
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		}).start();
	}

	/** 点赞 (Mail_UP); onSuccess(probid). */
	public void asyExcuePraise(String probid, String replyid) {
		RequestParams p = new RequestParams();
		p.addBodyParameter("usercode", userCode);
		p.addBodyParameter("probid", probid);
		if (replyid != null && replyid.length() > 0) {
			p.addBodyParameter("replyid", replyid);
		}
		p.addBodyParameter("token", token);
		post(StudyApplication.Mail_UP, p, probid, "操作失败，请重试！");
	}

	/** 删除 (Mail_DELETE); onSuccess(probid). */
	public void asyExcueDel(String probid, String replyid) {
		RequestParams p = new RequestParams();
		p.addBodyParameter("usercode", userCode);
		p.addBodyParameter("probid", probid);
		if (replyid != null && replyid.length() > 0) {
			p.addBodyParameter("replyid", replyid);
		}
		p.addBodyParameter("token", token);
		post(StudyApplication.Mail_DELETE, p, probid, "删除失败，请重试！");
	}

	/** 回复 (Mail_REPLAYSAVE); onSuccess(probid). */
	public void asyExcueDiscuss(String probid, String data, String resourcetype) {
		RequestParams p = new RequestParams();
		p.addBodyParameter("usercode", userCode);
		p.addBodyParameter("token", token);
		p.addBodyParameter("probid", probid);
		p.addBodyParameter("data", data);
		p.addBodyParameter("resourcetype", resourcetype);
		post(forum ? StudyApplication.STUDYFORUM_REPLAYSAVE : StudyApplication.Mail_REPLAYSAVE, p, probid, "操作失败，请重试！");
	}

	/** 写信 (Mail_SAVE); onSuccess("发布成功！"). */
	public void asyExcueIssue(String modelcode, String data, String resourcetype, String probtitle,
			String probcontent, String probtype) {
		RequestParams p = new RequestParams();
		p.addBodyParameter("usercode", userCode);
		p.addBodyParameter("modelcode", modelcode);
		p.addBodyParameter("token", token);
		p.addBodyParameter("data", data);
		p.addBodyParameter("resourcetype", resourcetype);
		p.addBodyParameter("probtitle", probtitle);
		p.addBodyParameter("probcontent", probcontent);
		p.addBodyParameter("probtype", probtype == null ? "" : probtype);
		post(forum ? StudyApplication.STUDYFORUM_SAVE : StudyApplication.Mail_SAVE, p, "发布成功！", "发布失败，请重试！");
	}

	/** POSTs on a new thread; ret "true" gives onSuccess(success), otherwise onFailure(a message). */
	private void post(final String url, final RequestParams p, final Object success, final String refused) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mEvent.onStart();
				try {
					ResponseStream stream = http.sendSync(HttpRequest.HttpMethod.POST, url, p);
					String result = stream.readString();
					if (result != null && result.length() != 0) {
						JSONObject jsonObject = new JSONObject(result);
						if ("true".equals(PreferencesUtils.isNull(jsonObject, "ret"))) {
							mEvent.onSuccess(success);
						} else {
							mEvent.onFailure(refused);
						}
					} else {
						mEvent.onFailure("网络异常，请重试！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					mEvent.onFailure("网络异常，请重试！");
				}
			}
		}).start();
	}

	private static int recordId(JSONObject jsonObject, String key) {
		try {
			return jsonObject.getInt(key);
		} catch (Exception e) {
			return 0;
		}
	}

	private static HashMap<String, String> failureMap(String newstr, String startId) {
		HashMap<String, String> failureMap = new HashMap<String, String>();
		if ("new".equals(newstr) && "".equals(startId)) {
			failureMap.put("firstFailure", "500");
		}
		failureMap.put("flushType", newstr);
		return failureMap;
	}

	private static MailDiscuss parserDiscuss(JSONObject item) throws JSONException {
		MailDiscuss discuss = new MailDiscuss();
		discuss.read(item);
		return discuss;
	}

	/** The letters of a list or search answer; each one's callbackdata (Base64 JSON) overrides prob_content. */
	private static void parserData(List<MailModel> friendsList, JSONArray jsonArray) throws JSONException {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.getJSONObject(i);
			MailModel friend = new MailModel();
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
			friend.setStatus(item.getInt("status"));
			friend.setClick_num(PreferencesUtils.isNull(item, "click_num"));
			friend.setReplyCount(item.getInt("reply_num"));
			friend.setResourceType(item.getInt("resource_type"));
			friend.setCreateTimeLong(item.getLong("create_time_long"));
			friend.setUpdateTimeLong(item.getLong("update_time_long"));
			friend.setCur_time_long(item.getLong("cur_time_long"));
			JSONObject jsonData = new JSONObject(Base64.decode(PreferencesUtils.isNull(item, "callbackdata")));
			friend.setContent(PreferencesUtils.isNull(jsonData, "textcontent"));
			friend.setVideocontent(PreferencesUtils.isNull(jsonData, "videocontent"));
			friend.setVideoimgurl(PreferencesUtils.isNull(jsonData, "videoimgurl"));
			friend.setVideolong(PreferencesUtils.isNull(jsonData, "videolong"));
			friend.setImgcontentList(PublishDiscuss.splitUrls(PreferencesUtils.isNull(jsonData, "imgcontent")));
			friendsList.add(friend);
		}
	}
}
