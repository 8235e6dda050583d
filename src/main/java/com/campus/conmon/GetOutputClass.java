/*
 * Parses the output-channel answer into a list the caller owns: the constructor keeps the list,
 * and fill rebuilds it in place from the answer's data object, so anything holding the same list
 * sees the new channels.
 */
package com.campus.conmon;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answer of equipmentOutPutQuery: the output channels of the device. On success the
 * given list is cleared and filled from data.list[] {outputcode, outputname, isOpen "0"/"1"}.
 */
public class GetOutputClass extends AnswerClass implements GetNetData.HttpStart {

	private ArrayList<HanHuaData> mList;

	public GetOutputClass(Context context, GetInterFace.HttpInterface httpInterface, ArrayList<HanHuaData> list) {
		super(context, httpInterface);
		mList = list;
	}

	@Override
	protected void fill(JSONObject jsonObject) throws Exception {
		JSONArray jsonArray = Utils.getJsonArray(jsonObject, "list");
		// Cleared before the loop even when "list" is absent, so a missing array leaves the list
		// empty rather than holding the previous channels.
		mList.clear();
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.getJSONObject(i);
			HanHuaData hanHuaData = new HanHuaData();
			hanHuaData.outputcode = Utils.isNull(item, "outputcode");
			hanHuaData.outputname = Utils.isNull(item, "outputname");
			// Any isOpen other than exactly "1", such as "true", "" or "2", is stored as "0", so
			// the field only ever holds "0" or "1".
			hanHuaData.isOpen = Utils.isNull(item, "isOpen").equals("1") ? "1" : "0";
			mList.add(hanHuaData);
		}
	}
}
