package com.mx.torvazo.studyforum;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.campus.publish.PublishDiscuss;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.model.ServerSubscriptionItem;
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
 * 学习论坛的数据操作：帖子列表、回复列表、搜索、发帖、回复、点赞、删除、问题分类。
 * <p>
 * Every AsyEvent callback arrives on the main thread: the list, reply, search and type loaders go
 * through GetInterFace (whose HttpPostNetData answers on the main thread); the POST methods call
 * onStart at once and hand their result back to the main looper, because the screens touch views
 * and the adapters' lists in these callbacks.
 */
public class StudyForum {

	private HttpUtils http = new HttpUtils();
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	private AsyEvent mEvent;
	private Context mContext;
	private String userCode = "";
	private String token = "";
	private String userName = "";
	private String schoolId = "";
	private MyApplication mApplication;

	public StudyForum(Context context, AsyEvent asyEvent, MyApplication app) {
		mEvent = asyEvent;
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
		mApplication.getNetInterFace().getStudyForumList(modelcode, newstr, startId, num, type, probTypeId,
				userCode, token, new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
						mEvent.onStart();
					}

					@Override
					public void onResult(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if ("true".equals(PreferencesUtils.isNull(jsonObject, "ret"))) {
								Map<String, Object> friendcircle = new HashMap<String, Object>();
								ArrayList<StudyForumModel> friendsList = new ArrayList<StudyForumModel>();
								friendcircle.put("maxRecordId", jsonObject.optInt("max_record_id", 0));
								friendcircle.put("minRecordId", jsonObject.optInt("min_record_id", 0));
								parserData(modelcode, friendsList, jsonObject.getJSONArray("lists"));
								friendcircle.put("friendsList", friendsList);
								friendcircle.put("flushType", newstr);
								mEvent.onSuccess(friendcircle);
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The list screens cast this to HashMap; "500" marks a failed first load.
						HashMap<String, String> failureMap = new HashMap<String, String>();
						if ("new".equals(newstr) && "".equals(startId)) {
							failureMap.put("firstFailure", "500");
						}
						failureMap.put("flushType", newstr);
						mEvent.onFailure(failureMap);
					}
				});
	}

	/**
	 * 获取帖子的回复列表
	 */
	public void loadStudyForumDiscuss(final String newstr, final String startId, String num, String probId) {
		mApplication.getNetInterFace().getStudyForumDiscussList(newstr, startId, num, probId, userCode, token,
				new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
						mEvent.onStart();
					}

					@Override
					public void onResult(String result) {
						String msg = "";
						try {
							JSONObject jsonObject = new JSONObject(result);
							if ("true".equals(PreferencesUtils.isNull(jsonObject, "ret"))) {
								Map<String, Object> friendDiscussMap = new HashMap<String, Object>();
								ArrayList<StudyForumDiscuss> friendDiscussList = new ArrayList<StudyForumDiscuss>();
								friendDiscussMap.put("maxRecordId", jsonObject.optInt("max_record_id", 0));
								friendDiscussMap.put("minRecordId", jsonObject.optInt("min_record_id", 0));
								JSONArray jsonArray = jsonObject.getJSONArray("lists");
								for (int i = 0; i < jsonArray.length(); i++) {
									friendDiscussList.add(parserDiscuss(jsonArray.getJSONObject(i)));
								}
								friendDiscussMap.put("friendDiscussList", friendDiscussList);
								friendDiscussMap.put("flushType", newstr);
								mEvent.onSuccess(friendDiscussMap);
								return;
							}
							msg = PreferencesUtils.isNull(jsonObject, "msg");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if ("new".equals(newstr) && "".equals(startId)) {
							mEvent.onFailure("500");// 在第一次加载中报错
						} else {
							mEvent.onFailure(0);
						}
						Toast.makeText(mContext, "".equals(msg) ? "数据请求失败，请检查网络或稍候重试。" : msg,
								Toast.LENGTH_SHORT).show();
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
								Map<String, Object> friendcircle = new HashMap<String, Object>();
								ArrayList<StudyForumModel> friendsList = new ArrayList<StudyForumModel>();
								friendcircle.put("maxRecordId", jsonObject.optInt("max_record_id", 0));
								friendcircle.put("minRecordId", jsonObject.optInt("min_record_id", 0));
								parserData(modelcode, friendsList, jsonObject.getJSONArray("lists"));
								friendcircle.put("friendsList", friendsList);
								friendcircle.put("startId", startId);
								mEvent.onSuccess(friendcircle);
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						mEvent.onFailure(startId);
					}
				});
	}

	/** 点赞 → onSuccess(probid) */
	public void asyExcuePraise(final String probid, String replyid) {
		post(StudyApplication.STUDYFORUM_UP, withIds(probid, replyid), probid, "操作失败，请重试！");
	}

	/** 删除自己的帖子 → onSuccess(probid) */
	public void asyExcueDel(final String probid, String replyid) {
		post(StudyApplication.STUDYFORUM_DELETE, withIds(probid, replyid), probid, "删除失败，请重试！");
	}

	/**
	 * 获取问题分类：listPare 得到大类，listAllSub 得到所有小类（带父类的ID和名称）。
	 */
	public void getServerList(final List<ServerSubscriptionItem> listPare,
			final List<ServerSubscriptionItem> listAllSub) {
		mApplication.getNetInterFace().getRmisList(token, userCode, userName, schoolId,
				new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
						mEvent.onStart();
					}

					@Override
					public void onResult(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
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
								listPare.add(pare);
								JSONArray subs = new JSONArray(PreferencesUtils.isNull(classify, "subClassifys"));
								for (int j = 0; j < subs.length(); j++) {
									JSONObject sub = subs.getJSONObject(j);
									ServerSubscriptionItem item = new ServerSubscriptionItem();
									item.setSubId(PreferencesUtils.isNull(sub, "subId"));
									item.setSubName(PreferencesUtils.isNull(sub, "subName"));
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
							mEvent.onFailure("网络连接失败");
						}
					}
				});
	}

	private RequestParams withIds(String probid, String replyid) {
		RequestParams p = new RequestParams();
		p.addBodyParameter("usercode", userCode);
		p.addBodyParameter("probid", probid);
		if (replyid != null && replyid.length() > 0) {
			p.addBodyParameter("replyid", replyid);
		}
		p.addBodyParameter("token", token);
		return p;
	}

	/**
	 * POSTs on a worker thread; ret "true" → onSuccess(success), else onFailure with the server's msg
	 * or failureMsg. Both on the main thread.
	 */
	private void post(final String url, final RequestParams p, final Object success, final String failureMsg) {
		mEvent.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				String msg = "网络异常，请重试！";
				try {
					ResponseStream stream = http.sendSync(HttpRequest.HttpMethod.POST, url, p);
					String result = stream.readString();
					if (result != null && result.length() != 0) {
						JSONObject jsonObject = new JSONObject(result);
						ok = "true".equals(PreferencesUtils.isNull(jsonObject, "ret"));
						String serverMsg = PreferencesUtils.isNull(jsonObject, "msg");
						msg = serverMsg.length() > 0 ? serverMsg : failureMsg;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean success2 = ok;
				final String msg2 = msg;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (success2) {
							mEvent.onSuccess(success);
						} else {
							mEvent.onFailure(msg2);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 解析帖子。type 设为 modelcode，本地缓存表按它查询。
	 */
	private void parserData(String modelcode, List<StudyForumModel> friendsList, JSONArray jsonArray)
			throws JSONException {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.getJSONObject(i);
			StudyForumModel friend = new StudyForumModel();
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
			friend.setStatus(item.getInt("status"));
			friend.setClick_num(String.valueOf(item.optInt("click_num", 0)));
			friend.setReplyCount(item.getInt("reply_num"));
			friend.setResourceType(item.getInt("resource_type"));
			friend.setCreateTimeLong(item.getLong("create_time_long"));
			friend.setUpdateTimeLong(item.getLong("update_time_long"));
			friend.setCur_time_long(item.getLong("cur_time_long"));
			friend.setPariseCount(item.optInt("like_num", 0));
			friend.setPraiseStatus(PreferencesUtils.isNull(item, "praiseStatus"));

			JSONObject jsonData = new JSONObject(Base64.decode(PreferencesUtils.isNull(item, "callbackdata")));
			friend.setContent(PreferencesUtils.isNull(jsonData, "textcontent"));
			friend.setVideocontent(PreferencesUtils.isNull(jsonData, "videocontent"));
			friend.setVideoimgurl(PreferencesUtils.isNull(jsonData, "videoimgurl"));
			friend.setVideolong(PreferencesUtils.isNull(jsonData, "videolong"));
			friend.setImgcontentList(PublishDiscuss.splitUrls(PreferencesUtils.isNull(jsonData, "imgcontent")));
			friendsList.add(friend);
		}
	}

	private StudyForumDiscuss parserDiscuss(JSONObject item) throws JSONException {
		StudyForumDiscuss friendDiscuss = new StudyForumDiscuss();
		friendDiscuss.read(item);
		return friendDiscuss;
	}
}
