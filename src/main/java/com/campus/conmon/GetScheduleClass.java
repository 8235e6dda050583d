package com.campus.conmon;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answer of schoolScheduleTimeSetQuery: the school's timetable for a date. On success the
 * timetable entries of the list (TaskData.schedule == true) are replaced by data.list[]
 * (fields as in GetTaskListClass.parseTask); a good answer is also kept in DBinfo for
 * getSechduleFromDb.
 * The answer is {"data":{"resultFlag":"0" on success,"resultInfo":message,...}}; the callback
 * gets (OK, resultInfo, text of "data") or (ERROR, resultInfo, null). A failed request is passed
 * on as (state, message, null).
 */
public class GetScheduleClass implements GetNetData.HttpStart, GetNetData.HttpReslut {

	public static final String MSG_BAD_ANSWER = "服务器返回的数据无法识别";
	public static final String MSG_NOTHING_STORED = "本地没有课表数据";

	private Context mContext;
	private GetInterFace.HttpInterface mInterface;
	private ArrayList<TaskData> mList;
	private String mDate;

	public GetScheduleClass(Context context, GetInterFace.HttpInterface httpInterface, ArrayList<TaskData> list, int week, String date) {
		mContext = context;
		mInterface = httpInterface;
		mList = list;
		mDate = date;
	}

	@Override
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
			if (processResult(result)) {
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
			if (Utils.isNull(jsonObject, "resultFlag").equals("0")) {
				fillList(Utils.getJsonArray(jsonObject, "list"));
				state = GetNetData.GETDATA_STATE.OK;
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

	/** The key under which the last good answer is kept in DBinfo. */
	private String getDbKey() {
		return "schoolScheduleTimeSetQuery:" + mDate;
	}

	/** Replaces the timetable entries of the list with the items of jsonArray. */
	private void fillList(JSONArray jsonArray) throws Exception {
		for (int i = mList.size() - 1; i >= 0; i--) {
			if (mList.get(i).schedule) {
				mList.remove(i);
			}
		}
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			mList.add(GetTaskListClass.parseTask(jsonArray.getJSONObject(i), true));
		}
	}

	/**
	 * Fills the list from the answer kept by the last successful request (no network) and
	 * reports it like a fresh answer; ERROR when nothing is kept.
	 */
	public void getSechduleFromDb() {
		String json = DBinfo.Instance().getJsonString(getDbKey());
		if (json == null || json.length() == 0) {
			if (mInterface != null) {
				mInterface.onResult(GetNetData.GETDATA_STATE.ERROR, MSG_NOTHING_STORED, null);
			}
			return;
		}
		processResult(json);
	}
}
