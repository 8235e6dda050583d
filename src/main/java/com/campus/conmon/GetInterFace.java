/*
 * Builds and sends the app's requests to a set of HTTP services, and reads a few values cached in
 * shared preferences. Nearly every method follows the same path: read stored values such as the
 * device code, encode string, unit code or user name, assemble a JSON envelope or a list of form
 * fields, wrap it in a request object together with the caller's listener, and start it with
 * execute. The methods return void, so results can reach the caller only through the HttpInterface
 * or HttpGetInterFace passed in. The single-argument getPlayUrl is the exception and returns its
 * result directly. The only shared state is the Context captured at construction, so values read
 * from preferences are whatever earlier code stored there when the call runs.
 */
package com.campus.conmon;

import android.content.Context;

import com.campus.conmon.HttpGetNetData.HttpGetInterFace;
import com.campus.http.HttpGetJson;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.utils.MD5Util;
import com.mx.torvazo.utils.PreferencesUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no request state between calls: each method creates its own payload and request object, so
 * one instance can start several requests without them sharing data.
 */
public class GetInterFace {
	/**
	 * Used for every preferences read and handed to every request object; it is set once in the
	 * constructor and never reassigned.
	 */
	private Context mContext;

	/**
	 * Listener type taken by the methods that hand their request to GetNetData and one of its
	 * handler classes; the other network methods take HttpGetInterFace instead, so a caller needs
	 * the matching listener type for each method.
	 */
	public interface HttpInterface
	{
		public void onStart();
		/**
		 * The state, message and raw result text are supplied by the handler class each method
		 * constructs, not by this class.
		 */
		public void onResult(GetNetData.GETDATA_STATE getData_State, String message, String strResult);
	}

	public GetInterFace(Context context)
	{
		mContext = context;
	}

	/**
	 * The password is upper-cased before UserCredential builds the login fields, so callers may
	 * pass it in any case. Nothing here catches exceptions, so a null password throws
	 * NullPointerException to the caller before any request starts.
	 */
	public void Login(String strUserName, String strPassword, HttpInterface httpInterface)
	{
		UserCredential mUserCredential = new UserCredential(mContext);

		List<NameValuePair> mNameValuePair = mUserCredential.getLoginParam(strUserName, strPassword.toUpperCase());
		GetLoginClass mGetLogin = new GetLoginClass(mContext, httpInterface);
		// The same handler object is passed in both handler positions, as in every GetNetData call
		// in this class.
		GetNetData getNetData = new GetNetData(mGetLogin, mGetLogin, mNameValuePair, mContext, false);
		getNetData.execute("http://service.example/HttpIServiceMgr");
	}

	/**
	 * Returns the stored user name, or the empty string when reading preferences throws; the
	 * exception is discarded, so a failed read and a stored empty value look the same to the
	 * caller.
	 */
	public String getUserName()
	{
		String strUserName = "";
		try
		{
			strUserName = PreferencesUtils.getSharePreStr(mContext, "USER_NAME");
		}catch(Exception e)
		{

		}
		return strUserName;
	}

	/**
	 * Same pattern as getUserName for the MENULIST entry: any exception leaves the empty string as
	 * the result.
	 */
	public String getMenulist()
	{
		String strMenulist = "";
		try
		{
			strMenulist = PreferencesUtils.getSharePreStr(mContext, "MENULIST");
		}catch(Exception e)
		{

		}
		return strMenulist;
	}

	/**
	 * Loads data from local storage in two steps that share the same dataList, flag and time. The
	 * schedule loader runs first with a null listener, so only the task-list loader, which runs
	 * second, receives the caller's listener. An exception from either step is printed and
	 * swallowed, and the caller gets no result from this method.
	 */
	public void getTaskDataFromDb(ArrayList<TaskData> dataList, String time, int flag, HttpInterface httpInterface)
	{
		try
		{
			GetScheduleClass mGetScheduleClass = new GetScheduleClass(mContext,null, dataList, flag, time);
			mGetScheduleClass.getSechduleFromDb();
			GetTaskListClass mGetTaskClass = new GetTaskListClass(mContext, httpInterface, dataList, flag, time);
			mGetTaskClass.getTaskListFromDb();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void getDevicesInfo(HttpInterface httpInterface)
	{
		// Every command envelope in this class uses the keys command, commDesc, sid, timeStamp,
		// encodeStr, sim and a nested data object; here sid comes from the stored DEVICECODE and
		// deviceid from DEVICE_ID.
		JSONObject mSendJsonObject = new JSONObject();
		try
		{
			mSendJsonObject.put("command", "equipmentInfo");
			mSendJsonObject.put("commDesc", "equipmentInfo");
			mSendJsonObject.put("sid", PreferencesUtils.getSharePreStr(mContext, "DEVICECODE"));
			mSendJsonObject.put("timeStamp", "");
			mSendJsonObject.put("encodeStr", PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
			mSendJsonObject.put("sim", "10000000000");
			JSONObject jsonData = new JSONObject();
			jsonData.put("deviceid", PreferencesUtils.getSharePreStr(mContext, "DEVICE_ID"));
			mSendJsonObject.put("data", jsonData);
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		// The whole envelope travels as the text of one form field named data.
		List<NameValuePair> mNameValuePair = new ArrayList<NameValuePair>(1);
		mNameValuePair.add(new BasicNameValuePair("data", mSendJsonObject.toString()));
		GetDevicesInfo mGetDevicesInfo = new GetDevicesInfo(mContext, httpInterface);
		GetNetData getNetData = new GetNetData(mGetDevicesInfo, mGetDevicesInfo, mNameValuePair, mContext, true);
		getNetData.execute("http://service.example/HttpIServiceMgr");
	}

	/**
	 * Builds the same envelope as getDevicesInfo, but sid is the caller's argument instead of the
	 * stored device code, and the data object carries cmd and outputid; the reply goes to the same
	 * GetDevicesInfo handler class.
	 */
	public void controlDevcies(String sid, String cmd, String outputId, HttpInterface httpInterface)
	{
		JSONObject mSendJsonObject = new JSONObject();
		try
		{
			mSendJsonObject.put("command", "equipmentControl");
			mSendJsonObject.put("commDesc", "equipmentControl");
			mSendJsonObject.put("sid", sid);
			mSendJsonObject.put("timeStamp", "");
			mSendJsonObject.put("encodeStr", PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
			mSendJsonObject.put("sim", "10000000000");
			JSONObject jsonData = new JSONObject();
			jsonData.put("cmd", cmd);
			jsonData.put("outputid", outputId);
			mSendJsonObject.put("data", jsonData);
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		List<NameValuePair> mNameValuePair = new ArrayList<NameValuePair>(1);
		mNameValuePair.add(new BasicNameValuePair("data", mSendJsonObject.toString()));
		GetDevicesInfo mGetDevicesInfo = new GetDevicesInfo(mContext, httpInterface);
		GetNetData getNetData = new GetNetData(mGetDevicesInfo, mGetDevicesInfo, mNameValuePair, mContext, true);
		getNetData.execute("http://service.example/HttpIServiceMgr");
	}

	/**
	 * The date is both sent as datetime and passed to GetScheduleClass with week and dataList, so
	 * the handler receives the same date the server was asked about; schoolid comes from the
	 * stored SCHOOLID entry.
	 */
	public void getSchedule(ArrayList<TaskData> dataList, String date, int week, HttpInterface httpInterface)
	{
		JSONObject mSendJsonObject = new JSONObject();
		try
		{
			mSendJsonObject.put("command", "schoolScheduleTimeSetQuery");
			mSendJsonObject.put("commDesc", "getSchedule");
			mSendJsonObject.put("sid", PreferencesUtils.getSharePreStr(mContext, "DEVICECODE"));
			mSendJsonObject.put("timeStamp", "");
			mSendJsonObject.put("encodeStr", PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
			mSendJsonObject.put("sim", "10000000000");
			JSONObject jsonData = new JSONObject();
			jsonData.put("schoolid", PreferencesUtils.getSharePreStr(mContext, "SCHOOLID"));
			jsonData.put("datetime", date);
			mSendJsonObject.put("data", jsonData);
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		List<NameValuePair> mNameValuePair = new ArrayList<NameValuePair>(1);
		mNameValuePair.add(new BasicNameValuePair("data", mSendJsonObject.toString()));
		GetScheduleClass mGetSchedule = new GetScheduleClass(mContext, httpInterface, dataList, week, date);
		GetNetData getNetData = new GetNetData(mGetSchedule, mGetSchedule, mNameValuePair, mContext, true);
		getNetData.execute("http://service.example/HttpIServiceMgr");
	}

	/**
	 * Both passwords are hashed with Utils.getMD5 and upper-cased before sending, so only hashes
	 * enter the payload. timeStamp is filled from Utils.GetTimeStamp here, whereas several other
	 * commands send an empty string.
	 */
	public void changePwd(String strUserName, String strOldPwd, String strNewPwd, HttpInterface httpInterface)
	{
		try
		{
			JSONObject mSendJsonObject = new JSONObject();
			try
			{
				mSendJsonObject.put("command", "userInfoUpdate");
				mSendJsonObject.put("commDesc", "userInfoUpdate");
				mSendJsonObject.put("sid", PreferencesUtils.getSharePreStr(mContext, "DEVICECODE"));
				mSendJsonObject.put("timeStamp", Utils.GetTimeStamp());
				mSendJsonObject.put("encodeStr", PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
				mSendJsonObject.put("sim", "10000000000");
				JSONObject jsonData = new JSONObject();
				jsonData.put("operate", "PWD");
				jsonData.put("username", strUserName);
				// A null password makes the hashing or toUpperCase throw something other than
				// JSONException; the outer catch discards it, and the listener is then never
				// handed to a request by this method.
				jsonData.put("password", Utils.getMD5(strOldPwd).toUpperCase());
				jsonData.put("newpassword", Utils.getMD5(strNewPwd).toUpperCase());
				mSendJsonObject.put("data", jsonData);
			}catch(JSONException e)
			{
				e.printStackTrace();
			}

			List<NameValuePair> mNameValuePair = new ArrayList<NameValuePair>(1);
			mNameValuePair.add(new BasicNameValuePair("data", mSendJsonObject.toString()));
			GetChpwdClass mGetChpwdClass = new GetChpwdClass(mContext, httpInterface);
			GetNetData getNetData = new GetNetData(mGetChpwdClass, mGetChpwdClass, mNameValuePair, mContext, true);
			getNetData.execute("http://service.example/HttpIServiceMgr");
		}catch(Exception e)
		{

		}
	}

	/**
	 * The envelope key here is TimeStamp with a capital T, while most other commands use
	 * timeStamp; JSON keys are case-sensitive, so these are two different field names to the
	 * receiver.
	 */
	public void getTaskList(ArrayList<TaskData> dataList, String starttime, String endtime, int flag, HttpInterface httpInterface)
	{
		JSONObject mSendJsonObject = new JSONObject();
		try
		{
			mSendJsonObject.put("command", "taskQuery");
			mSendJsonObject.put("commDesc", "taskQuery");
			mSendJsonObject.put("sid", PreferencesUtils.getSharePreStr(mContext, "DEVICECODE"));
			mSendJsonObject.put("TimeStamp", Utils.GetTimeStamp());
			mSendJsonObject.put("encodeStr", PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
			mSendJsonObject.put("sim", "10000000000");
			JSONObject jsonData = new JSONObject();
			jsonData.put("starttime", starttime);
			jsonData.put("endtime", endtime);
			jsonData.put("deviceid", PreferencesUtils.getSharePreStr(mContext, "DEVICE_ID"));
			// flag picks infotype: -1 sends 0 and any other value sends 1, so flag 3 and flag 0
			// both give infotype 1.
			if(flag == -1)
				jsonData.put("infotype", 0);
			else
				jsonData.put("infotype", 1);
			mSendJsonObject.put("data", jsonData);
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		List<NameValuePair> mNameValuePair = new ArrayList<NameValuePair>(1);
		mNameValuePair.add(new BasicNameValuePair("data", mSendJsonObject.toString()));
		// starttime is what the handler receives as its time value; endtime is only sent to the
		// server.
		GetTaskListClass mGetTaskList = new GetTaskListClass(mContext, httpInterface, dataList, flag, starttime);
		GetNetData getNetData = new GetNetData(mGetTaskList, mGetTaskList, mNameValuePair, mContext, false);
		getNetData.execute("http://service.example/HttpIServiceMgr");
	}

	/**
	 * Sends a taskControl command whose commDesc is the caller's comm. For operators C and R a
	 * taskdate is derived from time; any other operator sends no date. A null strType throws
	 * NullPointerException from equals, which the JSONException handler does not catch, so it
	 * reaches the caller.
	 */
	public void controlTask(String strType, String comm, String id, String time, HttpInterface httpInterface)
	{
		JSONObject mSendJsonObject = new JSONObject();
		try
		{
			mSendJsonObject.put("command", "taskControl");
			mSendJsonObject.put("commDesc", comm);
			mSendJsonObject.put("sid", PreferencesUtils.getSharePreStr(mContext, "DEVICECODE"));
			mSendJsonObject.put("TimeStamp", Utils.GetTimeStamp());
			mSendJsonObject.put("encodeStr", PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
			mSendJsonObject.put("sim", "10000000000");
			JSONObject jsonData = new JSONObject();
			jsonData.put("schoolid", PreferencesUtils.getSharePreStr(mContext, "SCHOOLID"));
			jsonData.put("taskid", id);
			jsonData.put("operator", strType);
			if(strType.equals("C") || strType.equals("R"))
			{
				// Inserting at index 6 before index 4 keeps the first dash from shifting the
				// second position: 12345678 becomes 123456-78 and then 1234-56-78. A time shorter
				// than six characters makes insert throw StringIndexOutOfBoundsException, which
				// also escapes this method.
				StringBuilder mStringBuilder = new StringBuilder(time);
				mStringBuilder.insert(6, "-");
				mStringBuilder.insert(4, "-");
				jsonData.put("taskdate", mStringBuilder.toString());
			}
			mSendJsonObject.put("data", jsonData);
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		List<NameValuePair> mNameValuePair = new ArrayList<NameValuePair>(1);
		mNameValuePair.add(new BasicNameValuePair("data", mSendJsonObject.toString()));
		GetTaskContolClass mGetTaskContolClass = new GetTaskContolClass(mContext, httpInterface);
		GetNetData getNetData = new GetNetData(mGetTaskContolClass, mGetTaskContolClass, mNameValuePair, mContext, false);
		getNetData.execute("http://service.example/HttpIServiceMgr");
	}
	
	/**
	 * Built like controlTask except for the command name taskBatchControl and the date key, which
	 * is date here rather than taskdate; the same index rules and exception paths apply, and the
	 * reply goes to the same GetTaskContolClass handler.
	 */
	public void controlBatchTask(String strType, String comm, String id, String time, HttpInterface httpInterface)
	{
		JSONObject mSendJsonObject = new JSONObject();
		try
		{
			mSendJsonObject.put("command", "taskBatchControl");
			mSendJsonObject.put("commDesc", comm);
			mSendJsonObject.put("sid", PreferencesUtils.getSharePreStr(mContext, "DEVICECODE"));
			mSendJsonObject.put("TimeStamp", Utils.GetTimeStamp());
			mSendJsonObject.put("encodeStr", PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
			mSendJsonObject.put("sim", "10000000000");
			JSONObject jsonData = new JSONObject();
			jsonData.put("schoolid", PreferencesUtils.getSharePreStr(mContext, "SCHOOLID"));
			jsonData.put("taskid", id);
			jsonData.put("operator", strType);
			if(strType.equals("C") || strType.equals("R"))
			{
				// Same dash insertion as controlTask: the higher index goes first so 12345678 ends
				// as 1234-56-78.
				StringBuilder mStringBuilder = new StringBuilder(time);
				mStringBuilder.insert(6, "-");
				mStringBuilder.insert(4, "-");
				jsonData.put("date", mStringBuilder.toString());
			}
			mSendJsonObject.put("data", jsonData);
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		List<NameValuePair> mNameValuePair = new ArrayList<NameValuePair>(1);
		mNameValuePair.add(new BasicNameValuePair("data", mSendJsonObject.toString()));
		GetTaskContolClass mGetTaskContolClass = new GetTaskContolClass(mContext, httpInterface);
		GetNetData getNetData = new GetNetData(mGetTaskContolClass, mGetTaskContolClass, mNameValuePair, mContext, false);
		getNetData.execute("http://service.example/HttpIServiceMgr");
	}

	/**
	 * Sends no timeStamp key for this command. The caller's list is passed to GetOutputClass
	 * together with the listener.
	 */
	public void equipmentOutPutQuery(ArrayList<HanHuaData> list, HttpInterface httpInterface)
	{
		JSONObject mSendJsonObject = new JSONObject();
		try
		{
			mSendJsonObject.put("command", "equipmentOutPutQuery");
			mSendJsonObject.put("commDesc", "equipmentOutPutQuery");
			mSendJsonObject.put("sid", PreferencesUtils.getSharePreStr(mContext, "DEVICECODE"));
			mSendJsonObject.put("encodeStr", PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
			mSendJsonObject.put("sim", "10000000000");
			JSONObject jsonData = new JSONObject();
			jsonData.put("deviceid", PreferencesUtils.getSharePreStr(mContext, "DEVICE_ID"));
			mSendJsonObject.put("data", jsonData);
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		List<NameValuePair> mNameValuePair = new ArrayList<NameValuePair>(1);
		mNameValuePair.add(new BasicNameValuePair("data", mSendJsonObject.toString()));
		GetOutputClass mGetOutputClass = new GetOutputClass(mContext,httpInterface, list);
		GetNetData getNetData = new GetNetData(mGetOutputClass, mGetOutputClass, mNameValuePair, mContext, true);
		getNetData.execute("http://service.example/HttpIServiceMgr");
	}

	/**
	 * schoolid here is read from the stored UNITCODE entry, whereas getSchedule and controlTask
	 * read SCHOOLID; they are separate preference entries. userid comes from USER_NAME, and date
	 * and modelid are the caller's values.
	 */
	public void setMoudle(String time, String id, HttpInterface httpInterface)
	{
		JSONObject mSendJsonObject = new JSONObject();
		try
		{
			mSendJsonObject.put("command", "changeWeatherModel");
			mSendJsonObject.put("commDesc", "changeWeatherModel");
			mSendJsonObject.put("sid", PreferencesUtils.getSharePreStr(mContext, "DEVICECODE"));
			mSendJsonObject.put("encodeStr", PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
			mSendJsonObject.put("sim", "10000000000");
			JSONObject jsonData = new JSONObject();
			jsonData.put("schoolid", PreferencesUtils.getSharePreStr(mContext, "UNITCODE"));
			jsonData.put("userid", PreferencesUtils.getSharePreStr(mContext, "USER_NAME"));
			jsonData.put("date", time);
			jsonData.put("modelid", id);
			mSendJsonObject.put("data", jsonData);
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		List<NameValuePair> mNameValuePair = new ArrayList<NameValuePair>(1);
		mNameValuePair.add(new BasicNameValuePair("data", mSendJsonObject.toString()));
		SetMoudle mSetMoudle = new SetMoudle(mContext, httpInterface);
		GetNetData getNetData = new GetNetData(mSetMoudle, mSetMoudle, mNameValuePair, mContext, true);
		getNetData.execute("http://service.example/HttpIServiceMgr");
	}

	/**
	 * Builds a GET URL by concatenation; the stored user and unit codes are appended as stored,
	 * without URL encoding. Any exception is discarded, and the listener is then not handed to a
	 * request.
	 */
	public void getResDirList(HttpGetInterFace httpGetInterface)
	{
		try
		{
			String strUrl = "http://service.example/rms/ks/getPublicTree.do?listvo.bookCode=guangbo&listvo.flag=1&listvo.level=2";
			strUrl += "&listvo.userCode=" + PreferencesUtils.getSharePreStr(mContext, "USER_NAME");
			strUrl += "&listvo.schoolCode=" + PreferencesUtils.getSharePreStr(mContext, "UNITCODE");
			HttpGetNetData httpGetNetData = new HttpGetNetData(httpGetInterface, mContext, false);
			httpGetNetData.execute(strUrl);
		}catch(Exception e)
		{

		}
	}

	/**
	 * Sends the query as JSON text in the jsonData parameter, ten items per page. The JSON string
	 * is appended to the URL exactly as toString produces it; page is placed as a JSON number.
	 */
	public void getResList(int currentPage, String bookCode, HttpGetInterFace httpGetInterface)
	{
		try
		{
			String strUrl = "http://service.example/rms/resource/publicResInfoUrl.do?jsonData=";
			JSONObject jsonData = new JSONObject();
			jsonData.put("rmsKsId", bookCode);
			jsonData.put("page", currentPage);
			jsonData.put("pageCount", 10);
			jsonData.put("userCode", PreferencesUtils.getSharePreStr(mContext, "USER_NAME"));
			jsonData.put("schoolCode", PreferencesUtils.getSharePreStr(mContext, "UNITCODE"));
			strUrl += jsonData.toString();
			HttpGetNetData httpGetNetData = new HttpGetNetData(httpGetInterface, mContext, false);
			httpGetNetData.execute(strUrl);
		}catch(Exception e)
		{
			
		}
	}

	/**
	 * The keyword is URL-encoded twice before it goes into the JSON: a b gives a+b on the first
	 * pass and a%2Bb on the second, and every percent sign from the first pass becomes %25. The
	 * single-argument encode uses the platform default charset, unlike the UTF-8 overloads used
	 * further down. rmsKsId is fixed to guangbo here, where getResList takes it from the caller.
	 */
	public void searchRes(int currentPage, String strKeyWord, HttpGetInterFace httpGetInterface)
	{
		try
		{
			String strUrl = "http://service.example/rms/resource/publicResInfoUrl.do?jsonData=";
			JSONObject jsonData = new JSONObject();
			jsonData.put("rmsKsId", "guangbo");
			jsonData.put("page", currentPage);
			jsonData.put("pageCount", 10);
			jsonData.put("rmsTitle", URLEncoder.encode(URLEncoder.encode(strKeyWord)));
			jsonData.put("userCode", PreferencesUtils.getSharePreStr(mContext, "USER_NAME"));
			jsonData.put("schoolCode", PreferencesUtils.getSharePreStr(mContext, "UNITCODE"));
			strUrl += jsonData.toString();
			
			HttpGetNetData httpGetNetData = new HttpGetNetData(httpGetInterface, mContext, false);
			httpGetNetData.execute(strUrl);
		}catch(Exception e)
		{
			
		}
	}

	/**
	 * shaoCangType is always sent as the string 3. The stored TRUENAME is encoded twice in the
	 * same way as the keyword in searchRes, while the user and unit codes go in as stored.
	 */
	public void collectRes(String rescode, String type, HttpGetInterFace httpGetInterface)
	{
		try
		{
			String strUrl = "http://service.example/rms/phoneres/saveShouCangJson.do?data=";
			JSONObject jsonData = new JSONObject();
			jsonData.put("resId", rescode);
			jsonData.put("shaoCangType", "3");
			jsonData.put("userCode", PreferencesUtils.getSharePreStr(mContext, "USER_NAME"));
			jsonData.put("userName", URLEncoder.encode(URLEncoder.encode(PreferencesUtils.getSharePreStr(mContext, "TRUENAME"))));
			jsonData.put("schoolCode", PreferencesUtils.getSharePreStr(mContext, "UNITCODE"));
			strUrl += jsonData.toString();
			HttpGetNetData httpGetNetData = new HttpGetNetData(httpGetInterface, mContext, false);
			httpGetNetData.execute(strUrl);
		}catch(Exception e)
		{
			
		}
	}

	/**
	 * Asynchronous variant on the cdn host: school, user and area codes come from preferences,
	 * type is the string 1, and bodyId and cusip are empty strings.
	 */
	public void getPlayUrl(String rescode, HttpGetInterFace httpGetInterface)
	{
		try
		{
			String strUrl = "http://cdn.example/rms/resplay/rmsCdnPlayPath.do?data=";
			JSONObject jObject = new JSONObject();
			jObject.put("schoolId", PreferencesUtils.getSharePreStr(mContext, "UNITCODE"));
			jObject.put("username", PreferencesUtils.getSharePreStr(mContext, "USER_NAME"));
			jObject.put("areaId", PreferencesUtils.getSharePreStr(mContext, "AREACODE"));
			jObject.put("rcode", rescode);
			jObject.put("type", "1");
			jObject.put("bodyId", "");
			jObject.put("cusip", "");
			strUrl += jObject.toString();

			HttpGetNetData httpGetNetData = new HttpGetNetData(httpGetInterface, mContext, false);
			httpGetNetData.execute(strUrl);
		}catch(Exception e)
		{
			
		}
	}
	/**
	 * Synchronous variant: returns whatever HttpGetJson.getJson2 returns, so the caller waits
	 * until that call finishes. type is a JSON number here but a string in the other overload, so
	 * it serialises as 1 here and as "1" there.
	 */
	public String getPlayUrl(String rescode)
	{
		String strResult = "";
		try
		{
			String strUrl = "http://service.example/rms/resplay/rmsCdnPlayOnePath.do?data=";
			JSONObject jsonData = new JSONObject();
			jsonData.put("rcode", rescode);
			jsonData.put("type", 1);
			strUrl += jsonData.toString();
			HttpGetJson httpGetJson = new HttpGetJson();
			strResult = httpGetJson.getJson2(strUrl, mContext);
		}catch(Exception e)
		{
			e.printStackTrace();
			strResult = "";
		}
		return strResult;
	}

	/**
	 * These commands use a shorter envelope of command, timeStamp and data, with no sid, encodeStr
	 * or sim. This is the only HttpGetNetData call in the class whose third argument is true.
	 */
	public void getSafeTrainList(int currentPage, HttpGetInterFace httpGetInterface)
	{
		try
		{
			String url = "http://service.example/HttpIServiceMgr?data=";
			JSONObject dataJsonObject = new JSONObject();
			dataJsonObject.put("yaOrgCode", PreferencesUtils.getSharePreStr(mContext, "UNITCODE"));

			JSONObject sendJsonObject = new JSONObject();
			sendJsonObject.put("command", "yuanJson");
			sendJsonObject.put("timeStamp", "");
			sendJsonObject.put("data", dataJsonObject);
			url += sendJsonObject.toString();
			HttpGetNetData httpGetNetData = new HttpGetNetData(httpGetInterface, mContext, true);
			httpGetNetData.execute(url);
		}catch(Exception e)
		{
			
		}
	}

	/**
	 * id is sent as yaCode and the stored USER_NAME as userCode inside the same short envelope.
	 */
	public void getSafeStauts(String id, HttpGetInterFace httpGetInterface)
	{
		try
		{
			String url = "http://service.example/HttpIServiceMgr?data=";
			JSONObject dataJsonObject = new JSONObject();
			dataJsonObject.put("yaCode", id);
			dataJsonObject.put("userCode", PreferencesUtils.getSharePreStr(mContext, "USER_NAME"));

			JSONObject sendJsonObject = new JSONObject();
			sendJsonObject.put("command", "yuanFlagJson");
			sendJsonObject.put("timeStamp", "");
			sendJsonObject.put("data", dataJsonObject);
			url += sendJsonObject.toString();
			HttpGetNetData httpGetNetData = new HttpGetNetData(httpGetInterface, mContext, false);
			httpGetNetData.execute(url);
		}catch(Exception e)
		{
			
		}
	}

	/**
	 * Sends only yaCode in the data object; like the other short-envelope calls, an exception is
	 * discarded without reaching the listener.
	 */
	public void getContacts(String id, HttpGetInterFace httpGetInterface)
	{
		try
		{
			String url = "http://service.example/HttpIServiceMgr?data=";
			JSONObject dataJsonObject = new JSONObject();
			dataJsonObject.put("yaCode", id);

			JSONObject sendJsonObject = new JSONObject();
			sendJsonObject.put("command", "yuanUserJson");
			sendJsonObject.put("timeStamp", "");
			sendJsonObject.put("data", dataJsonObject);
			url += sendJsonObject.toString();
			HttpGetNetData httpGetNetData = new HttpGetNetData(httpGetInterface, mContext, false);
			httpGetNetData.execute(url);
		}catch(Exception e)
		{

		}
	}

	/**
	 * The stored TRUENAME is URL-encoded once here, with the default charset, whereas collectRes
	 * encodes it twice; keep each as it is, since the receiver sees the two forms differently.
	 * yaCode, yaExeCode and yaFlag are the caller's values.
	 */
	public void safeTarinContrl(String safeTrainId, String yaFlag, String exeCode, HttpGetInterFace httpGetInterface)
	{
		try
		{
			String url = "http://service.example/HttpIServiceMgr?data=";
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("command", "yuanRunJson");
			jsonObject.put("timeStamp", "");

			JSONObject dataJson = new JSONObject();
			dataJson.put("yaCode", safeTrainId);
			dataJson.put("yaExeCode", exeCode);
			dataJson.put("yaFlag", yaFlag);
			dataJson.put("userName", URLEncoder.encode(PreferencesUtils.getSharePreStr(mContext, "TRUENAME")));
			dataJson.put("userCode", PreferencesUtils.getSharePreStr(mContext, "USER_NAME"));
			dataJson.put("yaOrgCode", PreferencesUtils.getSharePreStr(mContext, "UNITCODE"));

			jsonObject.put("data", dataJson);
			url += jsonObject.toString();
			HttpGetNetData httpGetNetData = new HttpGetNetData(httpGetInterface, mContext, false);
			httpGetNetData.execute(url);
		}catch(Exception e)
		{

		}
	}

	/**
	 * isYdk picks the command: true sends listGuoChengJson with only yaCode, so yaId has no effect
	 * on that request; false sends listUserGuoChengJson with yaCode, yazxCode and the stored user
	 * code as yazxmxUserCode.
	 */
	public void getSafeTask(String safeTrainId, String yaId, HttpGetInterFace httpGetInterface, boolean isYdk)
	{
		try
		{
			String url = "http://service.example/HttpIServiceMgr?data=";
			JSONObject dataJsonObject = new JSONObject();
			JSONObject sendJsonObject = new JSONObject();
			if(isYdk)
			{
				dataJsonObject.put("yaCode", safeTrainId);
				sendJsonObject.put("command", "listGuoChengJson");
				sendJsonObject.put("timeStamp", "");
				sendJsonObject.put("data", dataJsonObject);
			}else
			{
				dataJsonObject.put("yaCode", safeTrainId);
				dataJsonObject.put("yazxCode", yaId);
				dataJsonObject.put("yazxmxUserCode", PreferencesUtils.getSharePreStr(mContext, "USER_NAME"));

				sendJsonObject.put("command", "listUserGuoChengJson");
				sendJsonObject.put("timeStamp", "");
				sendJsonObject.put("data", dataJsonObject);
			}
			url += sendJsonObject.toString();
			HttpGetNetData httpGetNetData = new HttpGetNetData(httpGetInterface, mContext, false);
			httpGetNetData.execute(url);
		}catch(Exception e)
		{

		}
	}

	/**
	 * Sends yaType as yazxmxType and yaId as yazxmxCode; no stored value is read here.
	 */
	public void saveMyTask(String yaId, String yaType, HttpGetInterFace httpGetInterface)
	{
		try
		{
			String url = "http://service.example/HttpIServiceMgr?data=";
			JSONObject dataJsonObject = new JSONObject();
			dataJsonObject.put("yazxmxType", yaType);
			dataJsonObject.put("yazxmxCode", yaId);

			JSONObject sendJsonObject = new JSONObject();
			sendJsonObject.put("command", "saveUserGuoChengJson");
			sendJsonObject.put("timeStamp", "");
			sendJsonObject.put("data", dataJsonObject);
			url += sendJsonObject.toString();
			HttpGetNetData httpGetNetData = new HttpGetNetData(httpGetInterface, mContext, false);
			httpGetNetData.execute(url);
		}catch(Exception e)
		{

		}
	}

	/**
	 * Combines the caller's three codes and type with the stored user code, the once-encoded
	 * TRUENAME and the unit code, all inside the short saveGuoChengJson envelope.
	 */
	public void saveSafeTask(String safeTrainId, String yaId, String yaGcId, String yaType, HttpGetInterFace httpGetInterface)
	{
		try
		{
			String url = "http://service.example/HttpIServiceMgr?data=";
			JSONObject dataJsonObject = new JSONObject();
			JSONObject sendJsonObject = new JSONObject();

			dataJsonObject.put("yaCode", safeTrainId);
			dataJsonObject.put("yazxCode", yaId);
			dataJsonObject.put("yagcCode", yaGcId);
			dataJsonObject.put("yazxmxType", yaType);
			dataJsonObject.put("yazxmxUserCode", PreferencesUtils.getSharePreStr(mContext, "USER_NAME"));
			dataJsonObject.put("yazxmxUserName", URLEncoder.encode(PreferencesUtils.getSharePreStr(mContext, "TRUENAME")));
			dataJsonObject.put("yaOrgCode", PreferencesUtils.getSharePreStr(mContext, "UNITCODE"));
			sendJsonObject.put("command", "saveGuoChengJson");
			sendJsonObject.put("timeStamp", "");
			sendJsonObject.put("data", dataJsonObject);
			url += sendJsonObject.toString();
			HttpGetNetData httpGetNetData = new HttpGetNetData(httpGetInterface, mContext, false);
			httpGetNetData.execute(url);
		}catch(Exception e)
		{

		}
	}

	/**
	 * From here on most methods use HttpPostNetData, which takes the form fields in its
	 * constructor and the URL as a one-element array in execute. userName is encoded twice with
	 * UTF-8, and the checked UnsupportedEncodingException of that overload falls into the broad
	 * catch. page and pageCount are strings here, unlike the numeric page of getResList.
	 */
	public void getNongYeZiYuan(String token, String page, String typeId, String subTypeId, String userCode, String userName, String schoolId, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			JSONObject jObject = new JSONObject();
			jObject.put("serviceCode", "resSearch_nongye");
			jObject.put("token", token);
			jObject.put("page", page);
			jObject.put("pageCount", "10");
			jObject.put("bookCode", "nyzy");
			jObject.put("classifyId", typeId);
			jObject.put("subId", subTypeId);
			jObject.put("userCode", userCode);
			jObject.put("userName", URLEncoder.encode(URLEncoder.encode(userName, "UTF-8"), "UTF-8"));
			jObject.put("schoolId", schoolId);
			String urlStr = "http://service.example/rms/iphoneInterface/iphoneServlet.do";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("data", jObject.toString()));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			
			httpPostNetData.execute(new String[] { urlStr });
		}catch(Exception e)
		{

		}
	}

	/**
	 * Posts a JSON payload with the resClassify_zhouqi service code, the token and subTypeId as
	 * classifyId to the same servlet URL as getNongYeZiYuan.
	 */
	public void getNongYeZiYuanZhouQi(String token, String subTypeId, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			JSONObject jObject = new JSONObject();
			jObject.put("serviceCode", "resClassify_zhouqi");
			jObject.put("token", token);
			jObject.put("classifyId", subTypeId);
			String urlStr = "http://service.example/rms/iphoneInterface/iphoneServlet.do";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("data", jObject.toString()));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
		
			httpPostNetData.execute(new String[] { urlStr });
		}catch(Exception e)
		{

		}
	}

	/**
	 * Plain form fields rather than JSON: the lower-case field names usercode and token are what
	 * this endpoint receives.
	 */
	public void getMySub(String userCode, String token, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			String urlStr = "http://service.example/getMySubList.action";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("usercode", userCode));
			nameValuePair.add(new BasicNameValuePair("token", token));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			
			httpPostNetData.execute(new String[] { urlStr });
		}catch(Exception e)
		{

		}
	}

	/**
	 * Sends subId as subid and userCode as usercode as form fields.
	 */
	public void delMySub(String subId, String userCode, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			String urlStr = "http://service.example/deleteMySub.action";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("subid", subId));
			nameValuePair.add(new BasicNameValuePair("usercode", userCode));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			
			httpPostNetData.execute(new String[] { urlStr });
		}catch(Exception e)
		{

		}
	}

	/**
	 * Wraps a single JSON object in a JSONArray and sends the array's text as the
	 * courseset.coursename field; the object carries grade, token, gradename, team, teamname,
	 * course and orgid.
	 */
	public void savaMySub(String grade, String gradeName, String teamCode, String teamName, String version, String course, String bookCode, String bookName, String orgId, String token, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			JSONArray jsonArray = new JSONArray();
			JSONObject jObject = new JSONObject();
			jObject.put("grade", grade);
			jObject.put("token", token);
			jObject.put("gradename", gradeName);
			jObject.put("team", teamCode);
			jObject.put("teamname", teamName);
			jObject.put("course", course);
			jObject.put("orgid", orgId);
			jsonArray.put(jObject);
			String urlStr = "http://service.example/saveOrUpdateMySub.action";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("courseset.coursename", jsonArray.toString()));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
		
			httpPostNetData.execute(new String[] { urlStr });
		}catch(Exception e)
		{

		}
	}

	/**
	 * Form fields are filled by position: fromjid goes to both jid and from, the jid argument goes
	 * to token, and the token argument goes to node, so callers must pass values in that order to
	 * reach the intended fields.
	 */
	public void delServerNumber(String fromjid, String jid, String token, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			String urlStr = "http://service.example/del_memberfrompubsub.action";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("jid", fromjid));
			nameValuePair.add(new BasicNameValuePair("token", jid));
			nameValuePair.add(new BasicNameValuePair("node", token));
			nameValuePair.add(new BasicNameValuePair("from", fromjid));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);

			httpPostNetData.execute(new String[] { urlStr });
		}catch(Exception e)
		{

		}
	}

	/**
	 * Uses the same argument-to-field mapping as delServerNumber, without the from field and with
	 * type fixed at 1.
	 */
	public void addServerNumber(String fromjid, String jid, String token, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			String urlStr = "http://service.example/add_membertopubsub.action";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("jid", fromjid));
			nameValuePair.add(new BasicNameValuePair("token", jid));
			nameValuePair.add(new BasicNameValuePair("node", token));
			nameValuePair.add(new BasicNameValuePair("type", "1"));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			
			httpPostNetData.execute(new String[] { urlStr });
		}catch(Exception e)
		{

		}
	}

	/**
	 * The usercode argument is sent as the jid field; channelId, title and pageIndex keep their
	 * own names.
	 */
	public void getServerList(String publicType, String channelId, String pageIndex, String title, String usercode, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			String urlStr = "http://service.example/search_pubsub.action";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("channelid", channelId));
			nameValuePair.add(new BasicNameValuePair("jid", usercode));
			nameValuePair.add(new BasicNameValuePair("title", title));
			nameValuePair.add(new BasicNameValuePair("pageIndex", pageIndex));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			
			httpPostNetData.execute(new String[] { urlStr });
		}catch(Exception e)
		{

		}
	}

	/**
	 * Requests the resClassify_nongyetype service with bookCode nyfl and lever 2, both sent as
	 * strings; userName is encoded twice with UTF-8.
	 */
	public void getRmisList(String token, String usercode, String userName, String schoolId, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			JSONObject jObject = new JSONObject();
			jObject.put("serviceCode", "resClassify_nongyetype");
			jObject.put("token", token);
			jObject.put("userCode", usercode);
			jObject.put("userName", URLEncoder.encode(URLEncoder.encode(userName, "UTF-8"), "UTF-8"));
			jObject.put("schoolId", schoolId);
			jObject.put("bookCode", "nyfl");
			jObject.put("lever", "2");
			String urlStr = "http://service.example/rms/iphoneInterface/iphoneServlet.do";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("data", jObject.toString()));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
		
			httpPostNetData.execute(new String[] { urlStr });
		}catch(Exception e)
		{

		}
	}

	/**
	 * Same payload as getRmisList plus ksId, but with the resClassify_one service code.
	 */
	public void getKsImageById(String id, String token, String usercode, String userName, String schoolId, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			JSONObject jObject = new JSONObject();
			jObject.put("ksId", id);
			jObject.put("serviceCode", "resClassify_one");
			jObject.put("token", token);
			jObject.put("userCode", usercode);
			jObject.put("userName", URLEncoder.encode(URLEncoder.encode(userName, "UTF-8"), "UTF-8"));
			jObject.put("schoolId", schoolId);
			jObject.put("bookCode", "nyfl");
			jObject.put("lever", "2");
			String urlStr = "http://service.example/rms/iphoneInterface/iphoneServlet.do";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("data", jObject.toString()));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
		
			httpPostNetData.execute(new String[] { urlStr });
		}catch(Exception e)
		{

		}
	}

	/**
	 * Arguments map to differently named keys: nickName becomes userName, usercode becomes groupId
	 * and account becomes goroupName; the two name values are encoded twice with UTF-8.
	 */
	public void getResShareHistory(String resId, String userCode, String nickName, String usercode, String account, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			JSONObject jObject = new JSONObject();
			jObject.put("resId", resId);
			jObject.put("userCode", userCode);
			jObject.put("userName", URLEncoder.encode(URLEncoder.encode(nickName, "UTF-8"), "UTF-8"));
			jObject.put("groupId", usercode);
			jObject.put("goroupName", URLEncoder.encode(URLEncoder.encode(account, "UTF-8"), "UTF-8"));
			String urlStr = "http://service.example/rms/phoneres/saveTuiJianJson.do";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("data", jObject.toString()));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			
			httpPostNetData.execute(new String[] { urlStr });
		}catch(Exception e)
		{

		}
	}

	/**
	 * content joins userName, the current time and the title into one message, then encodes it
	 * twice with UTF-8; the time comes from SimpleDateFormat with the device's default time zone
	 * and locale. title is wrapped in book-title brackets and encoded twice, Pic is encoded twice,
	 * url is sent unencoded, jid is empty and type is fixed at 22.
	 */
	public void getShareRes(String from, String node, String title, String url, String userName, String pic, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String urlStr = "http://service.example/get_messagesend.action";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("type", "22"));
			nameValuePair.add(new BasicNameValuePair("from", from));
			nameValuePair.add(new BasicNameValuePair("jid", ""));
			nameValuePair.add(new BasicNameValuePair("node", node));
			nameValuePair.add(new BasicNameValuePair("content", URLEncoder.encode(URLEncoder.encode(userName + "于"
					+ dfs.format(new Date()) + "向您推荐了《" + title + "》资源", "UTF-8"), "UTF-8")));
			nameValuePair.add(new BasicNameValuePair("title", URLEncoder.encode(URLEncoder.encode("《" + title + "》", "UTF-8"), "UTF-8")));
			nameValuePair.add(new BasicNameValuePair("url", url));
			nameValuePair.add(new BasicNameValuePair("Pic", URLEncoder.encode(URLEncoder.encode(pic, "UTF-8"), "UTF-8")));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);

			httpPostNetData.execute(new String[] { urlStr });
		}catch(Exception e)
		{

		}
	}

	/**
	 * Sends the token and id as shouCangId under the resCollection_delete service code.
	 */
	public void getDeletRestoreRes(String token, String id, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			JSONObject jObject = new JSONObject();
			jObject.put("token", token);
			jObject.put("shouCangId", id);
			jObject.put("serviceCode", "resCollection_delete");
			String urlStr = "http://service.example/rms/iphoneInterface/iphoneServlet.do";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("data", jObject.toString()));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);

			httpPostNetData.execute(new String[] { urlStr });
		}catch(Exception e)
		{

		}
	}

	/**
	 * Sends token, user code and resId under the resCollection_user service code.
	 */
	public void getIsRestoreRes(String token, String id, String usercode, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			JSONObject jObject = new JSONObject();
			jObject.put("token", token);
			jObject.put("userCode", usercode);
			jObject.put("serviceCode", "resCollection_user");
			jObject.put("resId", id);
			String urlStr = "http://service.example/rms/iphoneInterface/iphoneServlet.do";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("data", jObject.toString()));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			
			httpPostNetData.execute(new String[] { urlStr });
		}catch(Exception e)
		{

		}
	}

	/**
	 * The service code comes from the caller, so this one method can send any service that takes
	 * token, userCode, resId, a twice-encoded userName and schoolId.
	 */
	public void getResourceRestore(String serviceCode, String token, String id, String usercode, String userName, String schoolId, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			JSONObject jObject = new JSONObject();
			jObject.put("token", token);
			jObject.put("userCode", usercode);
			jObject.put("serviceCode", serviceCode);
			jObject.put("resId", id);
			jObject.put("userName", URLEncoder.encode(URLEncoder.encode(userName, "UTF-8"), "UTF-8"));
			jObject.put("schoolId", schoolId);
			String urlStr = "http://service.example/rms/iphoneInterface/iphoneServlet.do";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("data", jObject.toString()));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			
			httpPostNetData.execute(new String[] { urlStr });
		}catch(Exception e)
		{

		}
	}

	/**
	 * dictcode is sent as parentcode and schoolid as schoolcode, alongside usercode and token.
	 */
	public void getNewsCategory(String dictcode, String userCode, String token, String schoolid, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			String urlStr = "http://service.example/interface/get_dictlist.action";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("usercode", userCode));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("schoolcode", schoolid));
			nameValuePair.add(new BasicNameValuePair("parentcode", dictcode));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			
			httpPostNetData.execute(new String[] { urlStr });
		}catch(Exception e)
		{

		}
	}

	/**
	 * userName is encoded once with UTF-8 while resDesc is encoded twice; the receiver decodes
	 * each field by its own count, so keep them as they are.
	 */
	public void getResourceAddDesc(String token, String resId, String userCode, String userName, String schoolCode, String resDesc, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			JSONObject jObject = new JSONObject();
			jObject.put("token", token);
			jObject.put("userCode", userCode);
			jObject.put("resId", resId);
			jObject.put("serviceCode", "resPingJia_add");
			jObject.put("userName", URLEncoder.encode(userName, "UTF-8"));
			jObject.put("schoolId", schoolCode);
			jObject.put("resDesc", URLEncoder.encode(URLEncoder.encode(resDesc, "UTF-8"), "UTF-8"));
			String urlStr = "http://service.example/rms/iphoneInterface/iphoneServlet.do";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("data", jObject.toString()));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
		
			httpPostNetData.execute(new String[] { urlStr });
		}catch(Exception e)
		{

		}
	}

	/**
	 * page and pagecount are passed as strings exactly as given, together with a twice-encoded
	 * userName under the resPingJia_list service code.
	 */
	public void getResourceDescList(String token, String resId, String page, String userCode, String userName, String pagecount, String schoolId, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			JSONObject jObject = new JSONObject();
			jObject.put("token", token);
			jObject.put("page", page);
			jObject.put("resId", resId);
			jObject.put("schoolId", schoolId);
			jObject.put("serviceCode", "resPingJia_list");
			jObject.put("pageCount", pagecount);
			jObject.put("userCode", userCode);
			jObject.put("userName", URLEncoder.encode(URLEncoder.encode(userName, "UTF-8"), "UTF-8"));
			String urlStr = "http://service.example/rms/iphoneInterface/iphoneServlet.do";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("data", jObject.toString()));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			
			httpPostNetData.execute(new String[] { urlStr });
		}catch(Exception e)
		{

		}
	}

	/**
	 * The caller supplies the full URL, so the same fields can be posted to whichever message
	 * endpoint typeurl names.
	 */
	public void getNotifyReadedList(String typeurl, String messageid, String page, String token, String toread, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("boxmessage.messageid", messageid));
			nameValuePair.add(new BasicNameValuePair("pageIndex", page));
			nameValuePair.add(new BasicNameValuePair("toread", toread));
			nameValuePair.add(new BasicNameValuePair("token", token));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			
			httpPostNetData.execute(new String[] { typeurl });
		}catch(Exception e)
		{

		}
	}

	/**
	 * Same as getNotifyReadedList without the toread field; the URL again comes from the caller.
	 */
	public void getNotifyReplayList(String typeurl, String messageId, String pageIndex, String token, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("boxmessage.messageid", messageId));
			nameValuePair.add(new BasicNameValuePair("pageIndex", pageIndex));
			nameValuePair.add(new BasicNameValuePair("token", token));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			
			httpPostNetData.execute(new String[] { typeurl });
		}catch(Exception e)
		{

		}
	}

	/**
	 * Posts the message id and readjid with the token to the caller's URL.
	 */
	public void getNotifyReplayCount(String typeurl, String messageId, String readjid, String token, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("boxmessage.messageid", messageId));
			nameValuePair.add(new BasicNameValuePair("readjid", readjid));
			nameValuePair.add(new BasicNameValuePair("token", token));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			
			httpPostNetData.execute(new String[] { typeurl });
		}catch(Exception e)
		{

		}
	}

	/**
	 * readjid is sent as smsback.usercode; content is sent as given, without the double encoding
	 * used for resource comments.
	 */
	public void getNotifyReplay(String typeurl, String messageid, String sendid, String readjid, String content, String token, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("smsback.messageid", messageid));
			nameValuePair.add(new BasicNameValuePair("smsback.sendid", sendid));
			nameValuePair.add(new BasicNameValuePair("smsback.content", content));
			nameValuePair.add(new BasicNameValuePair("smsback.usercode", readjid));
			nameValuePair.add(new BasicNameValuePair("token", token));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);

			httpPostNetData.execute(new String[] { typeurl });
		}catch(Exception e)
		{

		}
	}
	
	/**
	 * Arguments map to other keys: seviceCode is sent as bookCode and bookCode as ksId, while the
	 * service code itself is fixed to resClassify_nongyetype. Unlike most methods above, this
	 * catch prints the exception.
	 */
	public void getResClassify(String seviceCode, String bookCode, String token, HttpGetInterFace httpGetInterFace) {
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("bookCode", seviceCode);
			jObject.put("ksId", bookCode);
			jObject.put("token", token);
			jObject.put("serviceCode", "resClassify_nongyetype");
			String urlStr = "http://service.example/rms/iphoneInterface/iphoneServlet.do";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("data", jObject.toString()));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			
			httpPostNetData.execute(new String[] { urlStr });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Generic POST helper: sends the caller's fields to the caller's URL. getSchoolList,
	 * searchSchool and getSchoolVideoList route their requests through it.
	 */
	public void getResListForData(String urlString, List<NameValuePair> nameValuePairs, HttpGetInterFace httpGetInterFace) {
		try {
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePairs);
			httpPostNetData.execute(new String[] { urlString });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same body as getResListForData; the two differ only in name.
	 */
	public void getNewsListForData(String urlString, List<NameValuePair> nameValuePairs, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePairs);

			httpPostNetData.execute(new String[] { urlString });
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Requests pages of 100 schools; page is placed as a JSON number exactly as given, and the
	 * envelope is posted through getResListForData rather than GetNetData.
	 */
	public void getSchoolList(HttpGetInterFace httpGetInterFace, int page)
	{
		try
		{
			String url = "http://service.example/HttpIServiceMgr";
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("command", "schoolList");
			jsonObject.put("commDesc", "schoolList");
			jsonObject.put("timeStamp", "");
			jsonObject.put("encodeStr", PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
			JSONObject jsonData = new JSONObject();
			jsonData.put("username", PreferencesUtils.getSharePreStr(mContext, "USER_NAME"));
			jsonData.put("page", page);
			jsonData.put("pagecount", 100);
			jsonObject.put("data", jsonData);
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("data", jsonObject.toString()));
			getResListForData(url, nameValuePair, httpGetInterFace);
		}catch(Exception e)
		{

		}
	}

	/**
	 * Same as getSchoolList but with schoolname added and no timeStamp key in the envelope.
	 */
	public void searchSchool(HttpGetInterFace httpGetInterFace, String schoolName, int page)
	{
		try
		{
			String url = "http://service.example/HttpIServiceMgr";
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("command", "schoolSearch");
			jsonObject.put("commDesc", "schoolSearch");
			jsonObject.put("encodeStr", PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
			JSONObject jsonData = new JSONObject();
			jsonData.put("username", PreferencesUtils.getSharePreStr(mContext, "USER_NAME"));
			jsonData.put("schoolname", schoolName);
			jsonData.put("page", page);
			jsonData.put("pagecount", 100);
			jsonObject.put("data", jsonData);
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("data", jsonObject.toString()));
			getResListForData(url, nameValuePair, httpGetInterFace);
		}catch(Exception e)
		{

		}
	}

	/**
	 * Sends only schoolid in the data object, with an empty timeStamp and the stored encode
	 * string.
	 */
	public void getSchoolVideoList(HttpGetInterFace httpGetInterFace, String schoolId)
	{
		try
		{
			String url = "http://service.example/HttpIServiceMgr";
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("command", "schoolVideoList");
			jsonObject.put("commDesc", "schoolVideoList");
			jsonObject.put("timeStamp", "");
			jsonObject.put("encodeStr", PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
			JSONObject jsonMsg = new JSONObject();
			jsonMsg.put("schoolid", schoolId);
			jsonObject.put("data", jsonMsg);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("data", jsonObject.toString()));
			getResListForData(url, nameValuePairs, httpGetInterFace);
		}catch(Exception e)
		{

		}
	}

	/**
	 * Reports device details with a null listener, so nothing is reported back to any caller. Only
	 * systemversion and system are URL-encoded; the other values go in as returned. phone.system
	 * appears twice in the URL, once fixed and once from getSystem. A null usercode throws
	 * NullPointerException on trim, which is printed and stops the request.
	 */
	public void reportSeverDevicesInfo(PhoneInfo mPhoneInfo)
	{
		try
		{
			String url = "http://service.example/regphone.action?phone.system=android";
			url += "&phone.usercode=" + mPhoneInfo.getUsercode().trim()
				+ "&phone.systemversion=" + URLEncoder.encode(mPhoneInfo.getSystemversion())
				+ "&phone.system=" + URLEncoder.encode(mPhoneInfo.getSystem())
				+ "&phone.softvesion=" + mPhoneInfo.getSoftvesion()
				+ "&phone.network=" + mPhoneInfo.getNetwork()
				+ "&phone.uuid=" + mPhoneInfo.getUuid()
				+ "&phone.machinecode=" + mPhoneInfo.getMachinecode()
				+ "&phone.resolution=" + mPhoneInfo.getResolution();
			HttpGetNetData httpGetNetData = new HttpGetNetData(null, mContext,false);
			httpGetNetData.execute(url);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * The password is hashed with MD5Util.MD5 and sent as that method returns it, whereas
	 * changePwd upper-cases the output of Utils.getMD5.
	 */
	public void registerAccord(String area, String phone, String userName, String pwd, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("phone", phone);
			jsonObject.put("username", userName);
			jsonObject.put("area", area);
			jsonObject.put("password", MD5Util.MD5(pwd));

			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("data", jsonObject.toString()));

			String url = "http://service.example/registDjUser.action";

			HttpPostNetData httpGetNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			httpGetNetData.execute(url);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * fid is appended only for a non-null, non-empty area code, so null or empty requests the list
	 * without it. There is no try block, so any exception here reaches the caller.
	 */
	public void getLocation(String areaCode, HttpGetInterFace httpGetInterFace)
	{
		String url = "http://service.example/amis/getAreaJson.action";
		if (null != areaCode && areaCode.length() > 0)
		{
			url += "?fid=" + areaCode;
		}
		HttpGetNetData httpGetNetData = new HttpGetNetData(httpGetInterFace, mContext,false);
		httpGetNetData.execute(url);
	}

	/**
	 * username is sent as jid and usercode as token, both appended to the URL without encoding.
	 */
	public void getXXTJ(String username, String usercode, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			String url = "http://service.example/user_pv_stat.action";
			url += "?jid=" + username + "&token=" + usercode;
			HttpGetNetData httpGetNetData = new HttpGetNetData(httpGetInterFace, mContext,false);
			httpGetNetData.execute(url);
		}catch (Exception e)
		{

		}
	}

	/**
	 * fromjid is sent as jid and jid as token, appended without encoding in the same way as
	 * getXXTJ.
	 */
	public void getBFTJ(String fromjid, String jid, HttpGetInterFace httpGetInterFace)
	{
		try
		{
			String url = "http://service.example/user_message_count.action";
			url += "?jid=" + fromjid + "&token=" + jid;
			HttpGetNetData httpGetNetData = new HttpGetNetData(httpGetInterFace, mContext,false);
			httpGetNetData.execute(url);
		}catch (Exception e)
		{

		}
	}

	/**
	 * porbTitle is sent as newstr and probId as probid; the three methods that follow send the
	 * same fields and differ only in the URL constant they read from StudyApplication.
	 */
	public void getMyQuestionDiscussList(String porbTitle, String startId, String num
		, String probId, String userCode, String token, HttpGetInterFace httpGetInterFace){
		try {
			String urlStr = "http://service.example/problemReplayList.action";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("probid", probId));
			nameValuePair.add(new BasicNameValuePair("newstr", porbTitle));
			nameValuePair.add(new BasicNameValuePair("startid", startId));
			nameValuePair.add(new BasicNameValuePair("num", num));
			nameValuePair.add(new BasicNameValuePair("usercode", userCode));
			nameValuePair.add(new BasicNameValuePair("token", token));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			httpPostNetData.execute(new String[] { urlStr });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same fields as getMyQuestionDiscussList, posted to StudyApplication.STUDYFORUM_REPLAYLIST.
	 */
	public void getStudyForumDiscussList(String porbTitle, String startId, String num
			, String probId, String userCode, String token, HttpGetInterFace httpGetInterFace){
			try {
				String urlStr = StudyApplication.STUDYFORUM_REPLAYLIST;
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
				nameValuePair.add(new BasicNameValuePair("probid", probId));
				nameValuePair.add(new BasicNameValuePair("newstr", porbTitle));
				nameValuePair.add(new BasicNameValuePair("startid", startId));
				nameValuePair.add(new BasicNameValuePair("num", num));
				nameValuePair.add(new BasicNameValuePair("usercode", userCode));
				nameValuePair.add(new BasicNameValuePair("token", token));
				HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
				httpPostNetData.execute(new String[] { urlStr });

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	/**
	 * Same fields again, posted to StudyApplication.Publish_REPLAYLIST.
	 */
	public void getPublishDiscussList(String porbTitle, String startId, String num
			, String probId, String userCode, String token, HttpGetInterFace httpGetInterFace){
			try {
				String urlStr = StudyApplication.Publish_REPLAYLIST;
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
				nameValuePair.add(new BasicNameValuePair("probid", probId));
				nameValuePair.add(new BasicNameValuePair("newstr", porbTitle));
				nameValuePair.add(new BasicNameValuePair("startid", startId));
				nameValuePair.add(new BasicNameValuePair("num", num));
				nameValuePair.add(new BasicNameValuePair("usercode", userCode));
				nameValuePair.add(new BasicNameValuePair("token", token));
				HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
				httpPostNetData.execute(new String[] { urlStr });

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	/**
	 * Same fields again, posted to StudyApplication.Mail_REPLAYLIST.
	 */
	public void getMailDiscussList(String porbTitle, String startId, String num
			, String probId, String userCode, String token, HttpGetInterFace httpGetInterFace){
			try {
				String urlStr = StudyApplication.Mail_REPLAYLIST;
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
				nameValuePair.add(new BasicNameValuePair("probid", probId));
				nameValuePair.add(new BasicNameValuePair("newstr", porbTitle));
				nameValuePair.add(new BasicNameValuePair("startid", startId));
				nameValuePair.add(new BasicNameValuePair("num", num));
				nameValuePair.add(new BasicNameValuePair("usercode", userCode));
				nameValuePair.add(new BasicNameValuePair("token", token));
				HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
				httpPostNetData.execute(new String[] { urlStr });

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	/**
	 * pagesize is sent as num, questionType as type and questionTypeId as probtype; the three list
	 * methods that follow add further fields to this set.
	 */
	public void getMyQuestionList(String keyWord, String startId, String pagesize, String questionType, String questionTypeId,
			String userCode, String token, HttpGetInterFace httpGetInterFace) {
		try {
			String urlStr = "http://service.example/problemList.action";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("newstr", keyWord));
			nameValuePair.add(new BasicNameValuePair("startid", startId));
			nameValuePair.add(new BasicNameValuePair("num", pagesize));
			nameValuePair.add(new BasicNameValuePair("type", questionType));
			nameValuePair.add(new BasicNameValuePair("probtype", questionTypeId));
			nameValuePair.add(new BasicNameValuePair("usercode", userCode));
			nameValuePair.add(new BasicNameValuePair("token", token));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			httpPostNetData.execute(new String[] { urlStr });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds modelcode to the getMyQuestionList fields and posts to
	 * StudyApplication.STUDYFORUM_LIST.
	 */
	public void getStudyForumList(String modelcode,String keyWord, String startId, String pagesize, String questionType, String questionTypeId,
			String userCode, String token, HttpGetInterFace httpGetInterFace) {
		try {
			String urlStr = StudyApplication.STUDYFORUM_LIST;
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("newstr", keyWord));
			nameValuePair.add(new BasicNameValuePair("startid", startId));
			nameValuePair.add(new BasicNameValuePair("num", pagesize));
			nameValuePair.add(new BasicNameValuePair("type", questionType));
			nameValuePair.add(new BasicNameValuePair("probtype", questionTypeId));
			nameValuePair.add(new BasicNameValuePair("usercode", userCode));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("modelcode", modelcode));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			httpPostNetData.execute(new String[] { urlStr });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds orgid after modelcode and posts to StudyApplication.Publish_LIST.
	 */
	public void getPublishList(String orgid,String modelcode,String keyWord, String startId, String pagesize, String questionType, String questionTypeId,
			String userCode, String token, HttpGetInterFace httpGetInterFace) {
		try {
			String urlStr = StudyApplication.Publish_LIST;
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("newstr", keyWord));
			nameValuePair.add(new BasicNameValuePair("startid", startId));
			nameValuePair.add(new BasicNameValuePair("num", pagesize));
			nameValuePair.add(new BasicNameValuePair("type", questionType));
			nameValuePair.add(new BasicNameValuePair("probtype", questionTypeId));
			nameValuePair.add(new BasicNameValuePair("usercode", userCode));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("modelcode", modelcode));
			nameValuePair.add(new BasicNameValuePair("orgid", orgid));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			httpPostNetData.execute(new String[] { urlStr });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * source -1 leaves the status field out; any other value is sent as its decimal text, so
	 * source 2 sends status 2.
	 */
	public void getMailList(int source,String modelcode,String keyWord, String startId, String pagesize, String questionType, String questionTypeId,
			String userCode, String token, HttpGetInterFace httpGetInterFace) {
		try {
			String urlStr = StudyApplication.Mail_LIST;
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("newstr", keyWord));
			nameValuePair.add(new BasicNameValuePair("startid", startId));
			nameValuePair.add(new BasicNameValuePair("num", pagesize));
			nameValuePair.add(new BasicNameValuePair("type", questionType));
			nameValuePair.add(new BasicNameValuePair("probtype", questionTypeId));
			nameValuePair.add(new BasicNameValuePair("usercode", userCode));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("modelcode", modelcode));
			if(source != -1)
				nameValuePair.add(new BasicNameValuePair("status", source+""));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			httpPostNetData.execute(new String[] { urlStr });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * pagesize is sent as startid, and only when it is neither null nor empty; otherwise the field
	 * is left out.
	 */
	public void searchMyQuestionList(String keyWord, String pagesize, String userCode, String token, HttpGetInterFace httpGetInterFace) {
		try {
			String urlStr = "http://service.example/problemSearchList.action";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("probcontent", keyWord));
			if (null != pagesize && !"".equals(pagesize))
				nameValuePair.add(new BasicNameValuePair("startid", pagesize));
			nameValuePair.add(new BasicNameValuePair("usercode", userCode));
			nameValuePair.add(new BasicNameValuePair("token", token));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			httpPostNetData.execute(new String[] { urlStr });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same rule for startid as searchMyQuestionList, with modelcode added.
	 */
	public void searchStudyForumList(String modelcode,String keyWord, String pagesize, String userCode, String token, HttpGetInterFace httpGetInterFace) {
		try {
			String urlStr = StudyApplication.STUDYFORUM_SEARCH;
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("probcontent", keyWord));
			if (null != pagesize && !"".equals(pagesize))
				nameValuePair.add(new BasicNameValuePair("startid", pagesize));
			nameValuePair.add(new BasicNameValuePair("usercode", userCode));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("modelcode", modelcode));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			httpPostNetData.execute(new String[] { urlStr });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as searchStudyForumList with orgid added.
	 */
	public void searchPublishList(String orgid,String modelcode,String keyWord, String pagesize, String userCode, String token, HttpGetInterFace httpGetInterFace) {
		try {
			String urlStr = StudyApplication.Publish_SEARCH;
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("probcontent", keyWord));
			if (null != pagesize && !"".equals(pagesize))
				nameValuePair.add(new BasicNameValuePair("startid", pagesize));
			nameValuePair.add(new BasicNameValuePair("usercode", userCode));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("modelcode", modelcode));
			nameValuePair.add(new BasicNameValuePair("orgid", orgid));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			httpPostNetData.execute(new String[] { urlStr });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as searchStudyForumList with type added last.
	 */
	public void searchMailList(String type,String modelcode,String keyWord, String pagesize, String userCode, String token, HttpGetInterFace httpGetInterFace) {
		try {
			String urlStr = StudyApplication.Mail_SEARCH;
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("probcontent", keyWord));
			if (null != pagesize && !"".equals(pagesize))
				nameValuePair.add(new BasicNameValuePair("startid", pagesize));
			nameValuePair.add(new BasicNameValuePair("usercode", userCode));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("modelcode", modelcode));
			nameValuePair.add(new BasicNameValuePair("type", type));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			httpPostNetData.execute(new String[] { urlStr });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * fenleicode and areaid are left out when null or empty; nextPageKey is sent as page,
	 * max_result as count, userType as role and userCode as loginUsercode.
	 */
	public void getUserList(String jid, String nextPageKey, String max_result, String userType, String fenleiCode, String isAll,
			String regionCode, String userCode, String token, HttpGetInterFace httpGetInterFace) {
		try {
			String urlStr = "http://service.example/search_user.action";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(7);
			nameValuePair.add(new BasicNameValuePair("jid", jid));
			nameValuePair.add(new BasicNameValuePair("page", nextPageKey));
			nameValuePair.add(new BasicNameValuePair("count", max_result));
			nameValuePair.add(new BasicNameValuePair("role", userType)); 
			nameValuePair.add(new BasicNameValuePair("isAll", isAll)); 
			nameValuePair.add(new BasicNameValuePair("loginUsercode", userCode));
			if (null != fenleiCode && !"".equals(fenleiCode))
				nameValuePair.add(new BasicNameValuePair("fenleicode", fenleiCode));
			if (null != regionCode && !"".equals(regionCode))
				nameValuePair.add(new BasicNameValuePair("areaid", regionCode));
			nameValuePair.add(new BasicNameValuePair("token", token));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			httpPostNetData.execute(new String[] { urlStr });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts jid and token as form fields to the user-info endpoint.
	 */
	public void getUserInfo(String jid, String token,HttpGetInterFace httpGetInterFace) {
		try {
			String UrlStr ="http://service.example/get_userinfo.action";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("jid", jid));
			nameValuePairs.add(new BasicNameValuePair("token", token));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePairs);
			httpPostNetData.execute(new String[] { UrlStr });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Arguments map to other field names: keyWord is sent as appcontent, startid as newstr, status
	 * as startid (only when non-empty) and userName as usercode.
	 */
	public void searchMyReservationList(String keyWord, String startid, String num, String status,
										String userName, String token, HttpGetInterFace httpGetInterFace) {
		try {
			String urlStr = "http://service.example/appointList.action";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(6);
			nameValuePair.add(new BasicNameValuePair("appcontent", keyWord));
			nameValuePair.add(new BasicNameValuePair("newstr", startid));
			nameValuePair.add(new BasicNameValuePair("num", num));
			if(null != status && !"".equals(status))
				nameValuePair.add(new BasicNameValuePair("startid", status));
			nameValuePair.add(new BasicNameValuePair("usercode", userName));
			nameValuePair.add(new BasicNameValuePair("token", token));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			httpPostNetData.execute(new String[] { urlStr });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * status is sent only when non-empty, and userCode is sent as apptype only when non-empty;
	 * userName is what fills the usercode field.
	 */
	public void getMyReservationList(String keyWord, String startid, String num, String status,
									 String userCode, String userName, String token, HttpGetInterFace httpGetInterFace) {
		try {
			String urlStr = "http://service.example/appointList.action";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("newstr", keyWord));
			nameValuePair.add(new BasicNameValuePair("startid", startid));
			nameValuePair.add(new BasicNameValuePair("num", num));
			if (null != status && !"".equals(status))
				nameValuePair.add(new BasicNameValuePair("status", status));
			if (null != userCode && userCode.length() > 0)
				nameValuePair.add(new BasicNameValuePair("apptype", userCode));
			nameValuePair.add(new BasicNameValuePair("usercode", userName));
			nameValuePair.add(new BasicNameValuePair("token", token));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext,false, nameValuePair);
			httpPostNetData.execute(new String[]{urlStr});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * startRow is sent as newstr and nextPageKey as startid, with circleId as
	 * circleReply.circle_id.
	 */
	public void loadCircleDiscussList(String startRow, String nextPageKey, String num,
			String circleId, String userCode, String token, HttpGetInterFace httpGetInterFace) {
		try {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("newstr", startRow));
			nameValuePair.add(new BasicNameValuePair("startid", nextPageKey));
			nameValuePair.add(new BasicNameValuePair("num", num));
			nameValuePair.add(new BasicNameValuePair("circleReply.circle_id", circleId));
			nameValuePair.add(new BasicNameValuePair("usercode", userCode));
			nameValuePair.add(new BasicNameValuePair("token", token));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			httpPostNetData.execute(new String[] { "http://service.example/circleReplayList.action"});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * circle.create_user_account is added only for a non-null, non-empty account; the other fields
	 * are always sent.
	 */
	public void loadCircleList(String startRow, String nextPageKey,
			String num, String type, String account, String userCode,
			String token, HttpGetInterFace httpGetInterFace) {
		try {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("newstr", startRow));
			nameValuePair.add(new BasicNameValuePair("startid", nextPageKey));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("num", num));
			nameValuePair.add(new BasicNameValuePair("type", type));
			nameValuePair.add(new BasicNameValuePair("usercode", userCode));
			if(null != account && !"".equals(account))
				nameValuePair.add(new BasicNameValuePair("circle.create_user_account", account));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			httpPostNetData.execute(new String[] { "http://service.example/circleList.action" });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts usercode and token to the class-list endpoint.
	 */
	public void getMyClassList(String usercode, String token, HttpGetInterFace httpGetInterFace) {
		try {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("usercode", usercode));
			nameValuePair.add(new BasicNameValuePair("token", token));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext,false, nameValuePair);
			httpPostNetData.execute(new String[] { "http://service.example/getMyClassList.action"});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * limit and start are sent as given strings, with readjid and token.
	 */
	public void loadActivityList(String limit, String start, String readjid, String token, HttpGetInterFace httpGetInterFace)
	{
		try {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("limit", limit));
			nameValuePair.add(new BasicNameValuePair("readjid", readjid));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("start", start));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			httpPostNetData.execute(new String[] { "http://service.example//activity/client/activity/activityList.action" });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * replyId is sent as the type field and circleId as activity_id.
	 */
	public void loadEventReplyList(String circleId, String replyId, String limit, String start,
								   String readjid, String token, HttpGetInterFace httpGetInterFace)
	{
		try {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("activity_id", circleId));
			nameValuePair.add(new BasicNameValuePair("type", replyId));
			nameValuePair.add(new BasicNameValuePair("limit", limit));
			nameValuePair.add(new BasicNameValuePair("readjid", readjid));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("start", start));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			httpPostNetData.execute(new String[] { "http://service.example/activity/client/reply/replyList.action" });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * userCode is sent as readjid and startId as startid.
	 */
	public void loadReplyDiscuss(String startId, String limit, String replyId, String userCode, String token, HttpGetInterFace httpGetInterFace)
	{
		try {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("reply_id", replyId));
			nameValuePair.add(new BasicNameValuePair("limit", limit));
			nameValuePair.add(new BasicNameValuePair("readjid", userCode));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("startid", startId));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			httpPostNetData.execute(new String[] { "http://service.example/activity/client/reply/commentList.action" });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * circleId is sent as activityBaseinfo.activity_id and jid as readjid.
	 */
	public void getActivityInfo(String circleId, String jid, String token,HttpGetInterFace httpGetInterFace) {
		try {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
			nameValuePair.add(new BasicNameValuePair("activityBaseinfo.activity_id", circleId));
			nameValuePair.add(new BasicNameValuePair("readjid", jid));
			nameValuePair.add(new BasicNameValuePair("token", token));
			HttpPostNetData httpPostNetData = new HttpPostNetData(httpGetInterFace, mContext, false, nameValuePair);
			httpPostNetData.execute(new String[] { "http://service.example/activity/client/activity/activityDetail.action" });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
