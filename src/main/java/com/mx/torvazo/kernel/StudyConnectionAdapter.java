/*
 * Keeps one instance holding a roster ability and a chat ability. updateContanct reads the account
 * and token from preferences on the calling thread, announces the start, and runs downloadRoster
 * on a new thread. The result goes back to the main thread, where KernerHouse and RousterDb are
 * replaced and the end is announced. downloadRoster parses each contact with parseRouster and
 * fetches its head image through loadImage, all on that worker thread. post wraps HttpBase and
 * turns any non-200 answer into null.
 */
package com.mx.torvazo.kernel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.campus.application.MyApplication;
import com.mx.torvazo.Interceptor.IRosterEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.http.HttpBase;
import com.mx.torvazo.http.HttpResponseResult;
import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facade to the message server: the roster ability (download the contact groups into KernerHouse
 * and RousterDb) and the chat ability (the open chats). It works with the application context,
 * so it can be used as soon as the application runs.
 */
public class StudyConnectionAdapter {

	private static final StudyConnectionAdapter sInstance = new StudyConnectionAdapter();

	/** When the latest news were last fetched (GetLastNews). */
	public long lNewsTime;

	private final RosterAbility mRosterAbility = new RosterAbility();
	private final ChatAbility mChatAbility = new ChatAbility();

	public static StudyConnectionAdapter instance() {
		return sInstance;
	}

	public RosterAbility getRosterAbility() {
		return mRosterAbility;
	}

	public ChatAbility getChatAbility() {
		return mChatAbility;
	}

	public static class RosterAbility {

		/**
		 * Downloads the roster of the logged-in account again (StudyApplication.GET_ROUSTER_STRING):
		 * posts IRosterEvent(0) now and IRosterEvent(1) when done (also when it failed; the roster
		 * then stays as it was). type tells the kind of update; the app only asks for 2, a full
		 * reload from the server.
		 *
		 * @return false when no download can start (no account logged in); true when one runs
		 */
		public boolean updateContanct(int type) {
			// Without the application context nothing can be read, so no download starts and no
			// event is posted.
			final Context context = MyApplication.getInstance();
			if (context == null) {
				return false;
			}
			final String jid = PreferencesUtils.getSharePreStr(context, "account_username").trim();
			if (jid.length() == 0) {
				return false;
			}
			// Event 0 is posted only after the checks, so a false return never leaves a start
			// event without its end event.
			EventBus.getDefault().post(new IRosterEvent(0));
			final String token = PreferencesUtils.getSharePreStr(context, "EncodeStr");
			new Thread(new Runnable() {
				@Override
				public void run() {
					final List<StudyGroup> groups = downloadRoster(context, jid, token);
					// The result is applied on the main looper because KernerHouse's groups are
					// only changed there.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// The account is read again here: if the user logged out or switched
							// accounts during the download, the old jid's roster is dropped. Event
							// 1 is posted in every case, so listeners that saw event 0 always get
							// the end.
							String login = PreferencesUtils.getSharePreStr(context, "account_username").trim();
							if (groups != null && login.equals(jid)) {
								KernerHouse.instance().setRousterGroup(groups);
								DBManager.Instance(context).getRousterDb().insertRousterGroups(groups);
							}
							EventBus.getDefault().post(new IRosterEvent(1));
						}
					});
				}
			}).start();
			return true;
		}
	}

	public static class ChatAbility {

		/** Forgets an open chat: it is no longer the chat KernerHouse names as open. */
		public void removeChat(String jid) throws RemoteException {
			// Clears the open-chat jid only when it names this chat; a different open chat, or a
			// null jid, is left as it is.
			if (jid != null && jid.equals(KernerHouse.instance().getChatFromJid())) {
				KernerHouse.instance().setChatFromJid("");
			}
		}
	}

	/**
	 * The roster answer {"ret", "groups":[{"id","name","list":[contact]}]} as groups, or null when
	 * the download failed.
	 */
	static List<StudyGroup> downloadRoster(Context context, String jid, String token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("jid", jid));
		String answer = post(context, StudyApplication.GET_ROUSTER_STRING, params);
		if (answer == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(answer);
			// Only a ret of exactly "false" counts as failure; any other value goes on to read
			// groups.
			if (PreferencesUtils.isNull(json, "ret").equals("false")) {
				return null;
			}
			List<StudyGroup> groups = new ArrayList<StudyGroup>();
			// A missing groups array or a bad row throws into the catch, so one malformed group
			// makes the whole download return null and the old roster stays.
			JSONArray array = json.getJSONArray("groups");
			for (int i = 0; i < array.length(); i++) {
				JSONObject g = array.getJSONObject(i);
				StudyGroup group = new StudyGroup();
				group.setId(PreferencesUtils.isNull(g, "id"));
				group.setName(PreferencesUtils.isNull(g, "name"));
				JSONArray list = g.optJSONArray("list");
				// A group without a list array is kept with no contacts.
				for (int j = 0; list != null && j < list.length(); j++) {
					StudyRouster rouster = parseRouster(list.getJSONObject(j));
					// Each contact is tagged with its group id, and its head image is fetched here
					// with one blocking request per contact, in order, on the worker thread.
					rouster.setGroupId(group.getId());
					rouster.setHeadImage(loadImage(rouster.getHeadUrl()));
					group.addRouster(rouster);
				}
				groups.add(group);
			}
			return groups;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A contact of the server's answers: jid, nickname, himg, sex, bday, local, signature, note,
	 * phone, role, orgname and type (1 = person when missing, 0 = notify/subscribe account).
	 */
	public static StudyRouster parseRouster(JSONObject json) {
		StudyRouster rouster = new StudyRouster();
		rouster.setJid(PreferencesUtils.isNull(json, "jid"));
		rouster.setNickName(PreferencesUtils.isNull(json, "nickname"));
		rouster.setHeadUrl(PreferencesUtils.isNull(json, "himg"));
		rouster.setSex(PreferencesUtils.isNull(json, "sex"));
		rouster.setBDAY(PreferencesUtils.isNull(json, "bday"));
		rouster.setLocal(PreferencesUtils.isNull(json, "local"));
		rouster.setSignature(PreferencesUtils.isNull(json, "signature"));
		rouster.setNote(PreferencesUtils.isNull(json, "note"));
		rouster.setPhone(PreferencesUtils.isNull(json, "phone"));
		rouster.setROLE(PreferencesUtils.isNull(json, "role"));
		rouster.setORGNAME(PreferencesUtils.isNull(json, "orgname"));
		// type defaults to 1 when missing, so such contacts count as persons.
		rouster.setType(json.optInt("type", 1));
		return rouster;
	}

	/** Form POST off the main thread; the answer text, or null when there is none. */
	public static String post(Context context, String url, List<NameValuePair> params) {
		HttpResponseResult result = new HttpBase(context).HttpPost(url, params);
		// A failed request and any status other than 200 both give null.
		if (result == null || result.getStatusCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		return result.getReturnStr();
	}

	/** The bytes of a (head) image, or null when there is no address or it cannot be read. */
	public static byte[] loadImage(String url) {
		// Only addresses starting with "http" (which includes https) are fetched; any other
		// address, or null, gives null without a request.
		if (url == null || !url.startsWith("http")) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
