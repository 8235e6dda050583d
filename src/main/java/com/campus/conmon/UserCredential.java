/*
 * Builds the login form body. getLoginParam reads the device code and the stored encode string
 * from com.mx.torvazo's PreferencesUtils, wraps the user name and password in the command envelope
 * with a fresh timestamp, and returns everything as a single "data" pair for a form POST.
 */
package com.campus.conmon;

import android.content.Context;

import com.mx.torvazo.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the parameters of the login call (GetInterFace.Login -> HttpIServiceMgr): the same "data"
 * envelope as GetInterFace's other commands, with command "login" and data {username, password}.
 * The password arrives as GetInterFace.Login passes it (upper-case MD5 hex) and is sent unchanged.
 */
public class UserCredential {
	private Context mContext;

	public UserCredential(Context context)
	{
		mContext = context;
	}

	public List<NameValuePair> getLoginParam(String userName, String password)
	{
		JSONObject mSendJsonObject = new JSONObject();
		try
		{
			mSendJsonObject.put("command", "login");
			mSendJsonObject.put("commDesc", "login");
			mSendJsonObject.put("sid", PreferencesUtils.getSharePreStr(mContext, "DEVICECODE"));
			// Stamped when the parameters are built, not when they are sent.
			mSendJsonObject.put("timeStamp", Utils.GetTimeStamp());
			mSendJsonObject.put("encodeStr", PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
			mSendJsonObject.put("sim", "10000000000");
			JSONObject jsonData = new JSONObject();
			jsonData.put("username", userName);
			jsonData.put("password", password);
			mSendJsonObject.put("data", jsonData);
		}catch(JSONException e)
		{
			// A JSONException is only printed; whatever the envelope holds at that point is still
			// returned as the data value.
			e.printStackTrace();
		}

		// Exactly one pair: the whole JSON travels as the text value of "data" and is form-encoded
		// by the sender.
		List<NameValuePair> mNameValuePair = new ArrayList<NameValuePair>(1);
		mNameValuePair.add(new BasicNameValuePair("data", mSendJsonObject.toString()));
		return mNameValuePair;
	}
}
