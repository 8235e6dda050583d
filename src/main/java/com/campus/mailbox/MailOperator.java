/*
 * Turns mailbox actions into server calls and reports them through the given AsyEvent, wrapped in
 * MainThreadAsyEvent. Reads go through mApplication's GetInterFace with an Answer callback; their
 * bodies are parsed by letters for lists and searches (via parserData and page) or by replies for
 * reply lists. Writes go through the static post, which sends a RequestParams body synchronously
 * on its own thread. The user name and token are read from preferences once, in the constructor,
 * so an instance does not see a later login. The static helpers take the event as a parameter and
 * need no instance.
 */
package com.campus.mailbox;

import android.content.Context;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.campus.publish.MainThreadAsyEvent;
import com.campus.publish.PublishDiscuss;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.StudyApplication;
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

	private AsyEvent mEvent;
	private Context mContext;
	private String userCode = "";
	private String token = "";
	private MyApplication mApplication;
	private String saveUrl = StudyApplication.Mail_SAVE;
	private String replyUrl = StudyApplication.Mail_REPLAYSAVE;

	public MailOperator(Context context, AsyEvent asyEvent, MyApplication app) {
		// Wrapped once here, so every callback of this instance, including those from post's
		// worker thread, goes through MainThreadAsyEvent.
		mEvent = new MainThreadAsyEvent(asyEvent);
		mContext = context;
		userCode = PreferencesUtils.getSharePreStr(context, "USER_NAME");
		token = PreferencesUtils.getSharePreStr(context, "EncodeStr");
		// May be null when the two-argument constructor is used; the loaders dereference it on the
		// calling thread and then throw NullPointerException.
		mApplication = app;
	}

	public MailOperator(Context context, AsyEvent asyEvent) {
		this(context, asyEvent, null);
	}

	/** Where asyExcueIssue / asyExcueDiscuss post (the forum's issue screen posts to STUDYFORUM_*). */
	public MailOperator postTo(String save, String reply) {
		// Only later asyExcueIssue and asyExcueDiscuss calls use the new urls; returning this
		// allows chaining right after construction.
		saveUrl = save;
		replyUrl = reply;
		return this;
	}

	/**
	 * 获取信件列表. Success: Map{maxRecordId, minRecordId, friendsList, flushType}; failure:
	 * HashMap{flushType, firstFailure="500" on a first load}.
	 */
	public void loadMailList(int status, String modelcode, final String newstr, final String startId, String num,
			String type, String questionTypeId) {
		mApplication.getNetInterFace().getMailList(status, modelcode, newstr, startId, num, type, questionTypeId,
				userCode, token, new Answer(mEvent) {
					@Override
					public void onResult(String result) {
						// The failure map is built from the newstr and startId captured at call
						// time. Example: "new" with "" gives {firstFailure="500",
						// flushType="new"}, while any other pair gives only flushType.
						letters(result, "flushType", newstr, failureMap(newstr, startId));
					}
				});
	}

	/**
	 * 获取信件回复. Success: Map{maxRecordId, minRecordId, friendDiscussList, flushType}; failure: "500"
	 * on a first load, else 0 (refused) or -1 (unreadable answer), with a toast.
	 */
	public void loadMailDiscuss(final String newstr, final String startId, String num, String probid) {
		mApplication.getNetInterFace().getMailDiscussList(newstr, startId, num, probid, userCode, token,
				new Answer(mEvent) {
					@Override
					public void onResult(String result) {
						// Passing the class lets replies create MailDiscuss rows through the
						// PublishDiscuss reader it shares with other callers.
						replies(mContext, mEvent, result, newstr, startId, MailDiscuss.class);
					}
				});
	}

	/**
	 * 搜索信件. Success: Map{maxRecordId, minRecordId, friendsList, startId}; failure: the startId asked
	 * for.
	 */
	public void SearchMailList(String type, String modelcode, String content, final String startId) {
		mApplication.getNetInterFace().searchMailList(type, modelcode, content, startId, userCode, token,
				new Answer(mEvent) {
					@Override
					public void onResult(String result) {
						// Here success carries the requested startId under "startId", and failure
						// passes that startId string itself rather than a map.
						letters(result, "startId", startId, startId);
					}
				});
	}

	/** 点赞 (Mail_UP); onSuccess(probid). */
	public void asyExcuePraise(String probid, String replyid) {
		// The success payload is probid, so the receiver knows which letter changed.
		post(mEvent, StudyApplication.Mail_UP, ids(userCode, token, probid, replyid), probid, "操作失败，请重试！");
	}

	/** 删除 (Mail_DELETE); onSuccess(probid). */
	public void asyExcueDel(String probid, String replyid) {
		post(mEvent, StudyApplication.Mail_DELETE, ids(userCode, token, probid, replyid), probid, "删除失败，请重试！");
	}

	/** 回复 (Mail_REPLAYSAVE); onSuccess(probid). */
	public void asyExcueDiscuss(String probid, String data, String resourcetype) {
		// An empty replyid keeps the replyid field out of the body (see ids).
		RequestParams p = ids(userCode, token, probid, "");
		p.addBodyParameter("data", data);
		p.addBodyParameter("resourcetype", resourcetype);
		post(mEvent, replyUrl, p, probid,
				"操作失败，请重试！");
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
		// A null probtype is sent as "", so the field is always present in the body.
		p.addBodyParameter("probtype", probtype == null ? "" : probtype);
		post(mEvent, saveUrl, p, "发布成功！",
				"发布失败，请重试！");
	}

	/** An answer to a GetInterFace call that starts the event. */
	public abstract static class Answer implements HttpGetNetData.HttpGetInterFace {
		private final AsyEvent event;

		public Answer(AsyEvent event) {
			this.event = event;
		}

		@Override
		public void onStart() {
			// Only onStart is forwarded here; each subclass supplies onResult and decides between
			// onSuccess and onFailure.
			event.onStart();
		}
	}

	/** Letters of a list or search answer: onSuccess(page(.., key, value)), else onFailure(failure). */
	private void letters(String result, String key, Object value, Object failure) {
		try {
			JSONObject json = new JSONObject(result);
			// Only a ret of "true" counts; any other ret, a body that is not JSON, or a bad item
			// in lists falls through to onFailure(failure).
			if ("true".equals(PreferencesUtils.isNull(json, "ret"))) {
				List<MailModel> rows = new ArrayList<MailModel>();
				// One malformed letter throws and fails the whole page, so no partial list is ever
				// delivered.
				parserData(rows, json.getJSONArray("lists"));
				mEvent.onSuccess(page(json, "friendsList", rows, key, value));
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mEvent.onFailure(failure);
	}

	/** The body of a praise, delete or reply: usercode, probid, replyid (when given), token. */
	public static RequestParams ids(String userCode, String token, String probid, String replyid) {
		RequestParams p = new RequestParams();
		p.addBodyParameter("usercode", userCode);
		p.addBodyParameter("probid", probid);
		// A null or empty replyid leaves the field out entirely instead of sending it empty.
		if (replyid != null && replyid.length() > 0) {
			p.addBodyParameter("replyid", replyid);
		}
		p.addBodyParameter("token", token);
		return p;
	}

	/** POSTs on a new thread; ret "true" gives onSuccess(success), otherwise onFailure(a message). */
	public static void post(final AsyEvent event, final String url, final RequestParams p, final Object success,
			final String refused) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Called from the worker thread; whether it reaches the main thread depends on the
				// event passed in, as with mEvent, which is a MainThreadAsyEvent.
				event.onStart();
				try {
					// sendSync blocks this worker thread until the whole body has been read as
					// text.
					String result = new HttpUtils().sendSync(HttpRequest.HttpMethod.POST, url, p).readString();
					// An empty body and any exception both report the network message, while an
					// answer with a ret other than "true" reports the caller's refused text.
					if (result != null && result.length() != 0) {
						JSONObject jsonObject = new JSONObject(result);
						if ("true".equals(PreferencesUtils.isNull(jsonObject, "ret"))) {
							event.onSuccess(success);
						} else {
							event.onFailure(refused);
						}
					} else {
						event.onFailure("网络异常，请重试！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					event.onFailure("网络异常，请重试！");
				}
			}
		}).start();
	}

	/** A page as the list screens read it: maxRecordId, minRecordId, the rows under rowsKey, key → value. */
	public static Map<String, Object> page(JSONObject json, String rowsKey, List<?> rows, String key, Object value) {
		Map<String, Object> page = new HashMap<String, Object>();
		// Missing record ids become 0 rather than failing the page.
		page.put("maxRecordId", json.optInt("max_record_id", 0));
		page.put("minRecordId", json.optInt("min_record_id", 0));
		page.put(rowsKey, rows);
		page.put(key, value);
		return page;
	}

	/** The list screens cast this to HashMap; "500" marks a failed first load. */
	public static HashMap<String, String> failureMap(String newstr, String startId) {
		HashMap<String, String> failureMap = new HashMap<String, String>();
		// A first load means newstr "new" with an empty startId; only then is firstFailure added.
		if ("new".equals(newstr) && "".equals(startId)) {
			failureMap.put("firstFailure", "500");
		}
		failureMap.put("flushType", newstr);
		return failureMap;
	}

	/**
	 * A reply list answer: onSuccess(page of friendDiscussList, flushType); else "500" on a first load, or 0
	 * (refused) / -1 (unreadable), with the server's msg or a hint as a toast.
	 */
	public static void replies(Context context, AsyEvent event, String result, String newstr, String startId,
			Class<? extends PublishDiscuss> cls) {
		String msg = "";
		// Stays -1 when the body is not JSON or when parsing fails after ret was "true"; it
		// becomes 0 only once the server's answer has been read as a refusal.
		int failure = -1;
		try {
			JSONObject json = new JSONObject(result);
			if ("true".equals(PreferencesUtils.isNull(json, "ret"))) {
				List<PublishDiscuss> rows = new ArrayList<PublishDiscuss>();
				JSONArray jsonArray = json.getJSONArray("lists");
				for (int i = 0; i < jsonArray.length(); i++) {
					// Needs an accessible no-argument constructor; otherwise the exception leaves
					// failure at -1.
					PublishDiscuss row = cls.newInstance();
					row.read(jsonArray.getJSONObject(i));
					rows.add(row);
				}
				event.onSuccess(page(json, "friendDiscussList", rows, "flushType", newstr));
				return;
			}
			msg = PreferencesUtils.isNull(json, "msg");
			failure = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The payload is the String "500" on a first load, otherwise the boxed Integer 0 or -1.
		// Example: {"ret":"false","msg":"X"} with newstr "new" and startId "5" gives onFailure(0)
		// and the toast "X".
		event.onFailure("new".equals(newstr) && "".equals(startId) ? "500" : failure);
		// Shown on the thread that delivered result; with an empty msg the fixed hint is used
		// instead.
		Toast.makeText(context, "".equals(msg) ? "数据请求失败，请检查网络或稍候重试。" : msg, Toast.LENGTH_SHORT).show();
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
			// Unlike the text fields, getInt and getLong throw when a key is missing or not
			// numeric, which fails the whole page.
			friend.setStatus(item.getInt("status"));
			friend.setClick_num(PreferencesUtils.isNull(item, "click_num"));
			friend.setReplyCount(item.getInt("reply_num"));
			friend.setResourceType(item.getInt("resource_type"));
			friend.setCreateTimeLong(item.getLong("create_time_long"));
			friend.setUpdateTimeLong(item.getLong("update_time_long"));
			friend.setCur_time_long(item.getLong("cur_time_long"));
			// A callbackdata that does not decode to a JSON object throws here and fails the whole
			// page.
			JSONObject jsonData = new JSONObject(Base64.decode(PreferencesUtils.isNull(item, "callbackdata")));
			// Replaces the prob_content value set above with the decoded textcontent, "" when that
			// key is absent.
			friend.setContent(PreferencesUtils.isNull(jsonData, "textcontent"));
			friend.setVideocontent(PreferencesUtils.isNull(jsonData, "videocontent"));
			friend.setVideoimgurl(PreferencesUtils.isNull(jsonData, "videoimgurl"));
			friend.setVideolong(PreferencesUtils.isNull(jsonData, "videolong"));
			// The imgcontent text is turned into a list by PublishDiscuss.splitUrls, the same
			// splitter the reply rows use.
			friend.setImgcontentList(PublishDiscuss.splitUrls(PreferencesUtils.isNull(jsonData, "imgcontent")));
			friendsList.add(friend);
		}
	}
}
