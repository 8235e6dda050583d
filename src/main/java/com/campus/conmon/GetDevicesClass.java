/*
 * A parser whose fill saves the first listed device to the shared preferences during parsing,
 * before the callback is told of success. It keeps no stored answer.
 */
package com.campus.conmon;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answer of equipmentList (the devices of the school). On success the first device of
 * data.list[] {devicecode, deviceid, sid, devicename, devicestate} is stored in the settings
 * (CampusApplication.DEVICECODE, DEVICE_ID, DEVICE_SID, DEVICENAME, DEVICE_STATE).
 */
public class GetDevicesClass extends AnswerClass {

	public GetDevicesClass(Context context, GetInterFace.HttpInterface httpInterface) {
		super(context, httpInterface);
	}

	@Override
	protected void fill(JSONObject jsonObject) throws Exception {
		JSONArray jsonArray = Utils.getJsonArray(jsonObject, "list");
		// A missing or empty list stores nothing, and the answer still counts as a success;
		// devices after the first are ignored.
		if (jsonArray != null && jsonArray.length() > 0) {
			// An entry that is not an object throws, and AnswerClass then reports the answer as
			// MSG_BAD_ANSWER.
			JSONObject device = jsonArray.getJSONObject(0);
			PreferencesUtils.putSharePre(mContext, CampusApplication.DEVICECODE,
					Utils.isNull(device, "devicecode"));
			PreferencesUtils.putSharePre(mContext, CampusApplication.DEVICE_ID,
					Utils.isNull(device, "deviceid"));
			PreferencesUtils.putSharePre(mContext, CampusApplication.DEVICE_SID,
					Utils.isNull(device, "sid"));
			PreferencesUtils.putSharePre(mContext, CampusApplication.DEVICENAME,
					Utils.isNull(device, "devicename"));
			PreferencesUtils.putSharePre(mContext, CampusApplication.DEVICE_STATE,
					Utils.isNull(device, "devicestate"));
		}
	}
}
