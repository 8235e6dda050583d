/*
 * Supplies ResourceReply with the notice-specific parts: the requests that list and post replies,
 * the JSON keys of the list, and the tests on each answer. The notice id, its sender and the
 * user's account are read from the intent and preferences before super.onCreate, so they are
 * already set for anything it starts.
 */
package com.mx.torvazo.notify;

import android.os.Bundle;
import android.view.View;

import com.campus.activity.ResourceReply;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.mx.dj.bagui.R;
import com.mx.torvazo.utils.PreferencesUtils;

import org.json.JSONObject;

/**
 * The replies to a notice (extra "messageid", sent by "sendid"), 10 a page with "more" at the foot. Whoever
 * got the notice can reply here; for its sender (extra "ISMYSELF" true) the screen only lists the replies.
 * The screen is ResourceReply's over the notice requests.
 */
public class NotifyReplyActivity extends ResourceReply {

	public static final String LIST_URL = "http://app.example/web/smsphoneshowback.action";
	public static final String REPLY_URL = "http://app.example/web/smsback.action";

	private String messageid, sendid, jid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		messageid = getIntent().getStringExtra("messageid");
		sendid = getIntent().getStringExtra("sendid");
		jid = PreferencesUtils.getSharePreStr(this, "account_username");
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("ISMYSELF", false)) {
			findViewById(R.id.reply_bar).setVisibility(View.GONE);
		}
	}

	@Override
	protected String noun() {
		return "回复";
	}

	/**
	 * The page number p goes to the server as text, together with the notice id and the inherited
	 * token.
	 */
	@Override
	protected void requestList(int p, HttpGetNetData.HttpGetInterFace callback) {
		((MyApplication) getApplication()).getNetInterFace().getNotifyReplayList(LIST_URL, messageid,
				String.valueOf(p), token, callback);
	}

	@Override
	protected void requestAdd(String text, HttpGetNetData.HttpGetInterFace callback) {
		((MyApplication) getApplication()).getNetInterFace().getNotifyReplay(REPLY_URL, messageid, sendid, jid, text,
				token, callback);
	}

	@Override
	protected String[] listKeys() {
		// Names the list array and its row fields username, time and content, plus the key of the
		// total count.
		return new String[] { "list", "username", "time", "content", "count" };
	}

	@Override
	protected boolean listOk(JSONObject json) {
		// Any parsed list answer is accepted as it is.
		return true;
	}

	@Override
	protected boolean sentOk(JSONObject json) {
		// A reply counts as sent only when the answer's "type" value reads as the text "true".
		return "true".equals(PreferencesUtils.isNull(json, "type"));
	}
}
