/*
 * Runs as an AsyncTask. doInBackground fills the sender fields the message lacks, swaps a local
 * picture path for an uploaded url, posts the form pairs through StudyConnectionAdapter.post to
 * getUrl() and reads ret; onPostExecute then shows the outcome. The StudyMessage is changed in
 * place, so the caller's object ends up holding the filled sender and the remote picture url.
 */
package com.mx.torvazo.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.mx.dj.bagui.R;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.kernel.StudyConnectionAdapter;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends one message to message.getToJid() through the message server
 * (StudyApplication.POST_IM_MESSAGE_STRING): token, to, toname, toimg, fromname, fromimg, type,
 * level, content, img, url, title, note. A picture that is a file on this device is uploaded first
 * (UploadFile) and its url sent. The sender's name and head come from my profile (or the login's real
 * name). Shows whether it was sent.
 */
public class SendMessageAsynEx extends AsyncTask<String, Void, Boolean> {

	protected Context mContext;
	protected StudyMessage mMessage;

	public SendMessageAsynEx(Context context, StudyMessage message) {
		this.mContext = context;
		this.mMessage = message;
	}

	/** Where the message goes. */
	protected String getUrl() {
		return StudyApplication.POST_IM_MESSAGE_STRING;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		StudyMessage m = mMessage;
		// The trimmed login name is the fallback for both the sender id and the sender name.
		String login = PreferencesUtils.getSharePreStr(mContext, "account_username").trim();
		StudyRouster my = KernerHouse.instance().getMyInfo(mContext);
		if (m.getFromJID() == null || m.getFromJID().length() == 0) {
			m.setFromJID(login);
		}
		if (m.getFromName() == null || m.getFromName().length() == 0) {
			// The name comes from my profile's nickname if it is set, else the TRUENAME
			// preference, else the login; with no profile and an empty TRUENAME, the login is
			// used.
			String name = my != null && my.getNickName().length() != 0 ? my.getNickName()
					: PreferencesUtils.getSharePreStr(mContext, "TRUENAME");
			m.setFromName(name.length() != 0 ? name : login);
		}
		// Only a null head url is filled; an empty string is kept as given.
		if (m.getFromImageURL() == null && my != null) {
			m.setFromImageURL(my.getHeadUrl());
		}
		String img = m.getImgContent();
		if (img != null && img.length() != 0 && !img.startsWith("http://") && !img.startsWith("https://")) {
			try {
				// The upload runs synchronously on this worker thread, and the null AsyEvent is
				// never touched by upload. A failure returns false before anything is posted.
				m.setImgContent(new UploadFile(mContext, null).upload(img)); // a picture on this device goes up first
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("token", PreferencesUtils.getSharePreStr(mContext, "EncodeStr")));
		pairs.add(new BasicNameValuePair("to", m.getToJid()));
		pairs.add(new BasicNameValuePair("toname", m.getToName()));
		pairs.add(new BasicNameValuePair("toimg", m.getToImageURL()));
		pairs.add(new BasicNameValuePair("fromname", m.getFromName()));
		pairs.add(new BasicNameValuePair("fromimg", m.getFromImageURL()));
		pairs.add(new BasicNameValuePair("type", String.valueOf(m.getMessageType())));
		pairs.add(new BasicNameValuePair("level", String.valueOf(m.getLevel())));
		pairs.add(new BasicNameValuePair("content", m.getTextContent()));
		pairs.add(new BasicNameValuePair("img", m.getImgContent()));
		pairs.add(new BasicNameValuePair("url", m.getNotifyUrl()));
		pairs.add(new BasicNameValuePair("title", m.getMessageTitle()));
		pairs.add(new BasicNameValuePair("note", m.getNote()));
		String answer = StudyConnectionAdapter.post(mContext, getUrl(), pairs);
		try {
			// Any answer whose ret is not "false" counts as sent; a null answer or text that is
			// not JSON counts as failed.
			return answer != null && !PreferencesUtils.isNull(new JSONObject(answer), "ret").equals("false");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean sent) {
		PreferencesUtils.showMsg(mContext,
				mContext.getString(sent ? R.string.contacts_send_ok : R.string.contacts_send_failed));
	}
}
