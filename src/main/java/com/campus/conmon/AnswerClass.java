/*
 * Base for answer parsers. onResult sends network failures straight to the callback, and passes
 * received bodies to processResult, which parses them once, lets fill read the subclass fields,
 * reports the outcome and, on success, stores the body under getDbKey. fromDb replays a stored
 * body through the same processResult, so fill and the callback run exactly as they would for a
 * live answer.
 */
package com.campus.conmon;

import android.content.Context;

import org.json.JSONObject;

/**
 * Common parser of the HttpIServiceMgr answers ("GetXxxClass"). The answer is
 * {"data":{"resultFlag":"0" on success,"resultInfo":message,...}}; the callback gets
 * (OK, resultInfo, text of "data") or (ERROR, resultInfo, null). A failed request is passed on as
 * (state, message, null). A subclass reads the rest of "data" in fill; one with a getDbKey keeps
 * a good answer in DBinfo for fromDb.
 */
public abstract class AnswerClass implements GetNetData.HttpReslut {

	public static final String MSG_BAD_ANSWER = "服务器返回的数据无法识别";

	protected Context mContext;
	protected GetInterFace.HttpInterface mInterface;

	protected AnswerClass(Context context, GetInterFace.HttpInterface httpInterface) {
		mContext = context;
		mInterface = httpInterface;
	}

	/**
	 * Has the same signature as HttpStart.onStart, so a subclass that declares HttpStart can be
	 * passed as the start side; an exception from the callback is swallowed.
	 */
	public void onStart() {
		try {
			if (mInterface != null) {
				mInterface.onStart();
			}
		} catch (Exception ex) {

		}
	}

	@Override
	public void onResult(GetNetData.GETDATA_STATE state, String result) {
		if (state == GetNetData.GETDATA_STATE.OK) {
			// The whole body is stored, not just "data", so fromDb can feed it back to
			// processResult unchanged; nothing is stored when the answer failed or no key is set.
			if (processResult(result) && getDbKey() != null) {
				DBinfo.Instance().insertjson(getDbKey(), result);
			}
		} else {
			if (mInterface != null) {
				mInterface.onResult(state, result, null);
			}
		}
	}

	/** Parses an answer body and reports it to the callback; true when it was a success. */
	private boolean processResult(String result) {
		GetNetData.GETDATA_STATE state;
		String message;
		String data = null;
		try {
			JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
			message = Utils.isNull(jsonObject, "resultInfo");
			// Any other flag, e.g. "1", is reported as an error with the server's resultInfo and
			// no data.
			if (Utils.isNull(jsonObject, "resultFlag").equals("0")) {
				// fill runs before the state is set, so if it throws, the answer is reported as
				// MSG_BAD_ANSWER even though the flag was "0", and any work fill had already done
				// is kept.
				fill(jsonObject);
				state = GetNetData.GETDATA_STATE.OK;
				// Taken after fill, so it includes any changes fill made to the object.
				data = jsonObject.toString();
			} else {
				state = GetNetData.GETDATA_STATE.ERROR;
			}
		} catch (Exception ex) {
			state = GetNetData.GETDATA_STATE.ERROR;
			message = MSG_BAD_ANSWER;
		}
		if (mInterface != null) {
			mInterface.onResult(state, message, data);
		}
		return state == GetNetData.GETDATA_STATE.OK;
	}

	/** Reads the "data" object of a successful answer. */
	protected void fill(JSONObject data) throws Exception {
	}

	/** The key under which the last good answer is kept in DBinfo; null keeps none. */
	protected String getDbKey() {
		return null;
	}

	/**
	 * Reads the answer kept by the last successful request (no network) and reports it like a
	 * fresh answer; ERROR with nothingStored when nothing is kept.
	 */
	protected void fromDb(String nothingStored) {
		String json = DBinfo.Instance().getJsonString(getDbKey());
		if (json == null || json.length() == 0) {
			if (mInterface != null) {
				mInterface.onResult(GetNetData.GETDATA_STATE.ERROR, nothingStored, null);
			}
			return;
		}
		// The stored body is parsed again, so fill repeats its side effects; nothing is stored
		// again here.
		processResult(json);
	}
}
