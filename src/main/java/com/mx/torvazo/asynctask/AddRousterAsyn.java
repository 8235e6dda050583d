/*
 * Sends an add-friend request off the main thread and reports the result. doInBackground passes
 * ADD_USER_STRING and the contact to RousterRequest.send. That call posts token, login jid and the
 * friend's jid, then turns the reply into a boolean. onPostExecute hands the boolean to
 * RousterRequest.done, which shows the success or failure text and, on success, starts a roster
 * update. RousterRequest holds the request form and reply rule, so a request to a different URL
 * can reuse both.
 */
package com.mx.torvazo.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.mx.dj.bagui.R;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.kernel.StudyConnectionAdapter;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Makes the contact my friend (StudyApplication.ADD_USER_STRING: token, jid, friendjid); the
 * server puts each of us in the other's "wdhy" group. On success the roster is loaded again.
 */
public class AddRousterAsyn extends AsyncTask<String, Void, Boolean> {

	private StudyRouster mRouster;
	private Context mContext;

	public AddRousterAsyn(StudyRouster rouster, Context context) {
		this.mRouster = rouster;
		this.mContext = context;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return RousterRequest.send(mContext, StudyApplication.ADD_USER_STRING, mRouster);
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		RousterRequest.done(mContext, ok, R.string.contacts_add_ok, R.string.contacts_add_failed);
	}
}

/** The friend requests of AddRousterAsyn and DelRousterAsyn. */
class RousterRequest {

	static boolean send(Context context, String url, StudyRouster rouster) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("token", PreferencesUtils.getSharePreStr(context, "EncodeStr")));
		pairs.add(new BasicNameValuePair("jid", PreferencesUtils.getSharePreStr(context, "account_username").trim()));
		pairs.add(new BasicNameValuePair("friendjid", rouster.getJid()));
		String answer = StudyConnectionAdapter.post(context, url, pairs);
		try {
			// A null answer or one that does not parse counts as failure. Any ret other than
			// "false" counts as success, so {"ret":"ok"} gives true.
			return answer != null && !PreferencesUtils.isNull(new JSONObject(answer), "ret").equals("false");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	static void done(Context context, boolean ok, int okText, int failedText) {
		PreferencesUtils.showMsg(context, context.getString(ok ? okText : failedText));
		if (ok) {
			// Success starts the same updateContanct(2) reload that ThirdActivity's refresh uses,
			// so the contact tree redraws once the roster event arrives.
			StudyConnectionAdapter.instance().getRosterAbility().updateContanct(2);
		}
	}
}
