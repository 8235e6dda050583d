/*
 * Handles the login reply and reports the outcome to a GetInterFace.HttpInterface. As the
 * GetNetData callbacks, onStart is forwarded unchanged. An OK result is passed to processLogin,
 * and any other state goes straight to the interface. processLogin saves the returned user fields
 * in preferences, then reports OK, EXTERN or ERROR. getDeviceList sends an equipmentList request
 * whose reply is handled by GetDevicesClass.
 */
package com.campus.conmon;

import android.content.Context;

import com.campus.http.HttpBase;
import com.campus.http.HttpResponseResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLoginClass implements
		GetNetData.HttpStart, GetNetData.HttpReslut {

	private Context mContext;
	private GetInterFace.HttpInterface mInterface;

	public GetLoginClass(Context context,
			GetInterFace.HttpInterface HttpInterface) {
		mContext = context;
		mInterface = HttpInterface;
	}

	
	/**
	 * The request carries sid from the saved DEVICECODE, encodeStr from the saved ENCODESTR, a
	 * timestamp, and schoolid from the saved UNITCODE. A JSONException is only printed, and the
	 * request still goes out with whatever fields were already set.
	 */
	private void getDeviceList(boolean syntouch){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "equipmentList");
			jsonObject.put("commDesc", "equipmentList");
			jsonObject.put("sid",
					PreferencesUtils.getSharePreStr(mContext, CampusApplication.DEVICECODE));
			jsonObject.put("TimeStamp", Utils.GetTimeStamp());
			jsonObject.put("encodeStr",
					PreferencesUtils.getSharePreStr(mContext, CampusApplication.ENCODESTR));
			jsonObject.put("sim","10000000000");
			JSONObject data = new JSONObject();
			data.put("areacode", "");
			data.put("schoolid", PreferencesUtils.getSharePreStr(mContext,CampusApplication.UNITCODE));
			data.put("deviceid", "");
			jsonObject.put("data",data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole JSON text travels as the single form field "data".
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("data", jsonObject
				.toString()));
		GetDevicesClass devicesClass = new GetDevicesClass(mContext,
				mInterface);
		// When syntouch is true, the POST blocks the calling thread. GetDevicesClass is called
		// only when the reply is non-null and non-empty, so a failed call reports nothing.
		// Otherwise GetNetData runs the request asynchronously.
		if (syntouch) {
			HttpBase httpBase = new HttpBase();
			HttpResponseResult result = httpBase.HttpPost(
					Constants.SERVICE_URL, nameValuePairs, mContext);
			if (result != null && result.getReturnStr().length() > 0) {
				devicesClass.onResult(GetNetData.GETDATA_STATE.OK,
						result.getReturnStr());
			}
		} else {
			GetNetData devicesNetData = new GetNetData(null, devicesClass,
					nameValuePairs, mContext,false);
			devicesNetData.execute(Constants.SERVICE_URL);
		}
	}
	
	/**
	 * encodeStr is read from the top level of the reply, and every other field comes from its
	 * "data" object. For example, {"encodeStr":"e","data":{"resultFlag":"9","userList":[...]}}
	 * reports EXTERN with the array text. Flag "0" saves the fields, and any other flag reports
	 * ERROR with resultInfo.
	 */
	public void processLogin(String result, boolean syntouch) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String encodeStr = Utils.isNull(jsonObject, "encodeStr");
			jsonObject = jsonObject.getJSONObject("data");
			String resultFlag = Utils.isNull(jsonObject, "resultFlag");
			// The encode string and user fields are saved only on flag "0". The OK callback then
			// reads the user name and menu list back from preferences instead of from the reply.
			if (resultFlag.equals("0")) {
				PreferencesUtils.putSharePre(mContext,
						CampusApplication.ENCODESTR,encodeStr);
				String strData = Utils.isNull(jsonObject, "unitcode");
				PreferencesUtils.putSharePre(mContext,
						CampusApplication.UNITCODE, strData);
				strData = Utils.isNull(jsonObject, "rolename");
				PreferencesUtils.putSharePre(mContext,
						CampusApplication.ROLE_NAME, strData);
				strData = Utils.isNull(jsonObject, "truename");
				PreferencesUtils.putSharePre(mContext,
						CampusApplication.TRUENAME, strData);
				strData = Utils.isNull(jsonObject, "username");
				PreferencesUtils.putSharePre(mContext,
						CampusApplication.USER_NAME, strData);
				strData = Utils.isNull(jsonObject, "mobilenum");
				PreferencesUtils.putSharePre(mContext,
						CampusApplication.MOBILE_NUM, strData);
				strData = Utils.isNull(jsonObject, "areaid");
				PreferencesUtils.putSharePre(mContext,
						CampusApplication.AREACODE, strData);
				strData = Utils.isNull(jsonObject, "upgradeflag");
				PreferencesUtils.putSharePre(mContext,
						CampusApplication.Upgradeflag, strData);
				strData = Utils.isNull(jsonObject,"upgradeurl");
				PreferencesUtils.putSharePre(mContext, CampusApplication.APP_UP_URL, strData);
				strData = Utils.isNull(jsonObject,"menulist");
				PreferencesUtils.putSharePre(mContext,
						CampusApplication.MENULIST, strData);
				strData = Utils.isNull(jsonObject, "usertype");
				PreferencesUtils.putSharePre(mContext,
						CampusApplication.USERTYPE, strData);
				strData = Utils.isNull(jsonObject, "modify_limited");
				PreferencesUtils.putSharePre(mContext,
						CampusApplication.MODIFY_LIMITED, strData);
				strData = Utils.isNull(jsonObject, "upgradedesc");
				PreferencesUtils.putSharePre(mContext, CampusApplication.UPGRADEDESC, strData);
				if (mInterface != null) {
					mInterface.onResult(GetNetData.GETDATA_STATE.OK,
							PreferencesUtils.getSharePreStr(mContext,
									CampusApplication.USER_NAME),
									PreferencesUtils.getSharePreStr(mContext,CampusApplication.MENULIST));
				}
			} else if (resultFlag.equals("9")) {
				if (mInterface != null) {
					JSONArray jsonArray = Utils.getJsonArray(jsonObject,
							"userList");
					// A missing userList is reported as "", never as null.
					mInterface.onResult(GetNetData.GETDATA_STATE.EXTERN,
							jsonArray == null ? "" : jsonArray.toString(), null);
				}
			} else {
				if (mInterface != null) {
					mInterface.onResult(GetNetData.GETDATA_STATE.ERROR,
							Utils.isNull(jsonObject, "resultInfo"), null);
				}
			}

		} catch (Exception ex) {
			// Invalid JSON, a missing "data" object, or an exception thrown by the callback itself
			// all end here as ERROR with MSG_NO_DATA. A callback that failed after OK can
			// therefore receive a second call.
			if (mInterface != null) {
				mInterface.onResult(GetNetData.GETDATA_STATE.ERROR, GetNetData.MSG_NO_DATA, null);
			}
		}
	}

	@Override
	public void onResult(GetNetData.GETDATA_STATE state, String result) {
		if (state == GetNetData.GETDATA_STATE.OK) {
			processLogin(result, false);
		} else {
			if (mInterface != null) {
				// The state and message pass through unchanged, with null as the third argument.
				mInterface.onResult(state, result,null);
			}
		}
	}

	@Override
	public void onStart() {
		// Exceptions from the interface's onStart are swallowed, so they never reach GetNetData.
		try {
			if (mInterface != null) {
				mInterface.onStart();
			}
		} catch (Exception ex) {

		}
	}

}
