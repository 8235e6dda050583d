/*
 * Drives a repeating message fetch on the main looper. For a new non-empty account, onStartCommand
 * resets the shared state (KernerHouse, mInitSuccessful), seeds roster groups from RousterDb and
 * asks for a roster update. It then reposts mFetchTask, which runs at once and every
 * MESSAGE_INTERVAL, loading the profile while it is missing and fetching messages each time.
 * Network work runs on new threads. Results come back through mHandler, so the flags, mAccount and
 * KernerHouse updates happen on the main thread. A start with the "playFrom" extra only uploads
 * play logs, and onDestroy stops the loop and resets the flags.
 */
package com.mx.torvazo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.mx.torvazo.Interceptor.INewMessageEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.db.NotifyMessageDb;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.kernel.StudyConnectionAdapter;
import com.mx.torvazo.model.PlayLogModel;
import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.NetwokUtils;
import com.mx.torvazo.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The background part of the messages: started with the tabs (MainTabActivity), stopped on quit.
 * For the logged-in account it loads my profile (StudyApplication.GET_USER_INFO) into KernerHouse
 * and then sets StudyApplication.mInitSuccessful, loads the roster (first the copy in RousterDb,
 * then the server's), and fetches new messages (GET_IM_MESSAGE_STRING) now and every 30 s into
 * NotifyMessageDb, posting INewMessageEvent. Started with the extra "playFrom"
 * (MainTabControl.sendTask2Service) it uploads the study play logs of that source from tbPlayLog
 * (StudyApplication.UPLOAD_PLAY_LOG) and removes the uploaded ones.
 */
public class StudyService extends Service {

	/**
	 * Its presence alone selects the upload path. A present but null value reaches uploadPlayLogs
	 * as null, which per its own comment means all sources.
	 */
	public static final String EXTRA_PLAY_FROM = "playFrom";

	/** NotifyMessageDb conversation of the friend requests (messageType 200). */
	public static final String NEW_FRIEND_JID = "xinpengyou";

	/**
	 * 30 000 ms. The task reposts itself at the end of each run, while the fetch itself continues
	 * on its own thread.
	 */
	private static final long MESSAGE_INTERVAL = 30 * 1000;

	/**
	 * Created in onCreate on the main looper; every flag below is changed only through posts to
	 * it.
	 */
	private Handler mHandler;
	/**
	 * Account whose state is loaded; empty means none. Each request captures it as jid so the
	 * answer can be checked against the account current when it arrives.
	 */
	private String mAccount = "";
	/**
	 * True while a message thread runs. A tick that finds it set skips fetching, so at most one
	 * message request is outstanding.
	 */
	private boolean mFetching;
	/**
	 * Same guard for the profile request.
	 */
	private boolean mLoadingInfo;

	private final Runnable mFetchTask = new Runnable() {
		@Override
		public void run() {
			// The shared network flag is refreshed on every tick.
			StudyApplication.mIsNetConnect = NetwokUtils.isNetworkConnected(StudyService.this);
			// The profile is retried on each tick until KernerHouse holds one.
			if (KernerHouse.instance().getMyInfo(StudyService.this) == null) {
				loadMyInfo();
			}
			fetchMessages();
			// The chain continues until removeCallbacks in onStartCommand or onDestroy.
			mHandler.postDelayed(this, MESSAGE_INTERVAL);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Returns before the account check, so an upload start never restarts or resets the fetch
		// loop.
		if (intent != null && intent.hasExtra(EXTRA_PLAY_FROM)) {
			uploadPlayLogs(intent.getStringExtra(EXTRA_PLAY_FROM));
			return START_STICKY;
		}
		// A blank account returns without touching the loop or the cached state.
		String account = PreferencesUtils.getSharePreStr(this, "account_username").trim();
		if (account.length() == 0) {
			return START_STICKY;
		}
		// A restart with the same account keeps the cached state and only restarts the loop.
		if (!account.equals(mAccount)) {
			// another account: nothing held for the one before stays
			mAccount = account;
			StudyApplication.mInitSuccessful = false;
			// Cleared before the cached groups are set, so only this account's groups remain.
			KernerHouse.instance().clear();
			List<StudyGroup> cached = new ArrayList<StudyGroup>();
			DBManager.Instance(this).getRousterDb().queryRousterGroups(cached);
			KernerHouse.instance().setRousterGroup(cached);
			StudyConnectionAdapter.instance().getRosterAbility().updateContanct(2);
		}
		// Removing before posting keeps a single chain when the service is started repeatedly; the
		// post runs the first tick immediately.
		mHandler.removeCallbacks(mFetchTask);
		mHandler.post(mFetchTask);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(mFetchTask);
		// Resetting mAccount makes the next start reinitialise even for the same account.
		StudyApplication.mInitSuccessful = false;
		mAccount = "";
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Token from the "EncodeStr" preference plus the given jid. Used by both the profile request
	 * and the message request.
	 */
	private List<NameValuePair> accountParams(String jid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", PreferencesUtils.getSharePreStr(this, "EncodeStr")));
		params.add(new BasicNameValuePair("jid", jid));
		return params;
	}

	/** Loads my profile {"ret", "info":{contact}} into KernerHouse. */
	private void loadMyInfo() {
		if (mLoadingInfo) {
			return;
		}
		mLoadingInfo = true;
		final String jid = mAccount;
		final List<NameValuePair> params = accountParams(jid);
		new Thread(new Runnable() {
			@Override
			public void run() {
				StudyRouster info = null;
				// Blocking request on the worker thread. The head image at the next step is also
				// downloaded there before the result is handed over.
				String answer = StudyConnectionAdapter.post(StudyService.this, StudyApplication.GET_USER_INFO, params);
				try {
					JSONObject json = new JSONObject(answer);
					String text = PreferencesUtils.isNull(json, "info");
					// Accepted when ret is anything but "false", including a missing ret, as long
					// as info is not empty.
					if (!PreferencesUtils.isNull(json, "ret").equals("false") && text.length() != 0) {
						info = StudyConnectionAdapter.parseRouster(new JSONObject(text));
						info.setHeadImage(StudyConnectionAdapter.loadImage(info.getHeadUrl()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final StudyRouster my = info;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Cleared on every outcome, so a failed load is retried on the next tick.
						mLoadingInfo = false;
						// Dropped unless a profile was parsed, the account has not changed since
						// the request, and the profile's jid is that account. mInitSuccessful is
						// set only together with the profile.
						if (my != null && jid.equals(mAccount) && jid.equals(my.getJid())) {
							KernerHouse.instance().setMyInfo(my);
							StudyApplication.mInitSuccessful = true;
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Fetches the messages not yet delivered to me, {"ret", "list":[{"id","from","fromname",
	 * "fromimg","to","toname","toimg","type","level","content","img","url","title","note"}]},
	 * stores them unread and posts INewMessageEvent. A friend request (type 200) is stored under
	 * "xinpengyou" with the requester in its to* fields (the one to answer); any other message under
	 * its sender. An accepted request (201) reloads the roster.
	 */
	private void fetchMessages() {
		if (mFetching) {
			return;
		}
		mFetching = true;
		final String jid = mAccount;
		final List<NameValuePair> params = accountParams(jid);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<StudyMessage> received = new ArrayList<StudyMessage>();
				String answer = StudyConnectionAdapter.post(StudyService.this, StudyApplication.GET_IM_MESSAGE_STRING,
						params);
				try {
					JSONObject json = new JSONObject(answer);
					// optJSONArray yields null for a missing list, which is treated as no messages
					// rather than as an error.
					JSONArray list = json.optJSONArray("list");
					if (!PreferencesUtils.isNull(json, "ret").equals("false") && list != null) {
						NotifyMessageDb db = DBManager.Instance(StudyService.this).getNotifyMessageDb();
						for (int i = 0; i < list.length(); i++) {
							StudyMessage m = parseMessage(list.getJSONObject(i));
							String groupJid = m.getFromJID();
							// The to* fields are overwritten before the insert, so both the stored
							// row and the copy in received carry the requester.
							if (m.getMessageType() == 200) {
								groupJid = NEW_FRIEND_JID;
								m.setToJid(m.getFromJID());
								m.setToName(m.getFromName());
								m.setToImageURL(m.getFromImageURL());
							}
							// Each message is stored as soon as it is parsed. If a later row
							// throws, the earlier ones stay stored and in received, so they are
							// still announced.
							db.insertMessage(m, groupJid, 0);
							received.add(m);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posted on every outcome so that mFetching is always cleared.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mFetching = false;
						// No event is posted when nothing arrived.
						if (received.isEmpty()) {
							return;
						}
						EventBus.getDefault().post(new INewMessageEvent());
						for (StudyMessage m : received) {
							// A single roster reload is made even when several type 201 messages
							// arrive together.
							if (m.getMessageType() == 201) {
								StudyConnectionAdapter.instance().getRosterAbility().updateContanct(2);
								break;
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Missing numeric fields become 0 through optInt. An empty note is stored as null rather than
	 * as an empty string.
	 */
	private static StudyMessage parseMessage(JSONObject o) {
		StudyMessage m = new StudyMessage();
		m.setFromJID(PreferencesUtils.isNull(o, "from"));
		m.setFromName(PreferencesUtils.isNull(o, "fromname"));
		m.setFromImageURL(PreferencesUtils.isNull(o, "fromimg"));
		m.setToJid(PreferencesUtils.isNull(o, "to"));
		m.setToName(PreferencesUtils.isNull(o, "toname"));
		m.setToImageURL(PreferencesUtils.isNull(o, "toimg"));
		m.setMessageType(o.optInt("type"));
		m.setLevel(o.optInt("level"));
		m.setTextContent(PreferencesUtils.isNull(o, "content"));
		m.setImgContent(PreferencesUtils.isNull(o, "img"));
		m.setNotifyUrl(PreferencesUtils.isNull(o, "url"));
		m.setMessageTitle(PreferencesUtils.isNull(o, "title"));
		String note = PreferencesUtils.isNull(o, "note");
		m.setNote(note.length() == 0 ? null : note);
		return m;
	}

	/**
	 * Uploads the stored play logs of one source (null = all): token, usercode, playLogId,
	 * playRmsSid, playFrom, playRunTime, videoPlayTime; a log the server took ({"ret" not "false"})
	 * is removed from tbPlayLog.
	 */
	private void uploadPlayLogs(final String playFrom) {
		// Reads the account from the preference rather than mAccount, so uploads work even when
		// the fetch loop never started.
		final String usercode = PreferencesUtils.getSharePreStr(this, "account_username").trim();
		final String token = PreferencesUtils.getSharePreStr(this, "EncodeStr");
		if (usercode.length() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<PlayLogModel> logs = new ArrayList<PlayLogModel>();
				// All logs of the source are read first, then sent one request at a time on this
				// thread.
				DBManager.Instance(StudyService.this).getTbPlayLog().queryPlayLogByFrom(playFrom, logs);
				for (PlayLogModel log : logs) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("token", token));
					params.add(new BasicNameValuePair("usercode", usercode));
					params.add(new BasicNameValuePair("playLogId", log.getPlayLogId()));
					params.add(new BasicNameValuePair("playRmsSid", log.getPlayRmsSid()));
					params.add(new BasicNameValuePair("playFrom", log.getPlayFrom()));
					params.add(new BasicNameValuePair("playRunTime", log.getPlayRunTime()));
					params.add(new BasicNameValuePair("videoPlayTime", log.getVideoPlayTime()));
					String answer = StudyConnectionAdapter.post(StudyService.this, StudyApplication.UPLOAD_PLAY_LOG, params);
					try {
						// A null answer, a ret of "false" or a parse error keeps the log in
						// tbPlayLog for a later upload.
						if (answer != null && !PreferencesUtils.isNull(new JSONObject(answer), "ret").equals("false")) {
							DBManager.Instance(StudyService.this).getTbPlayLog().deletePlayLogByLogId(log.getPlayLogId());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
}
