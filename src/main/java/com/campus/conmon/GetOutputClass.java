package com.campus.conmon;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answer of equipmentOutPutQuery: the output channels of the device. On success the
 * given list is cleared and filled from data.list[] {outputcode, outputname, isOpen "0"/"1"}.
 * The answer is {"data":{"resultFlag":"0" on success,"resultInfo":message,...}}; the callback
 * gets (OK, resultInfo, text of "data") or (ERROR, resultInfo, null). A failed request is passed
 * on as (state, message, null).
 */
public class GetOutputClass implements GetNetData.HttpStart, GetNetData.HttpReslut {

	public static final String MSG_BAD_ANSWER = "服务器返回的数据无法识别";

	private Context mContext;
	private GetInterFace.HttpInterface mInterface;
	private ArrayList<HanHuaData> mList;

	public GetOutputClass(Context context, GetInterFace.HttpInterface httpInterface, ArrayList<HanHuaData> list) {
		mContext = context;
		mInterface = httpInterface;
		mList = list;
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
			processResult(result);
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
				JSONArray jsonArray = Utils.getJsonArray(jsonObject, "list");
				mList.clear();
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					HanHuaData hanHuaData = new HanHuaData();
					hanHuaData.outputcode = Utils.isNull(item, "outputcode");
					hanHuaData.outputname = Utils.isNull(item, "outputname");
					hanHuaData.isOpen = Utils.isNull(item, "isOpen").equals("1") ? "1" : "0";
					mList.add(hanHuaData);
				}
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
}
