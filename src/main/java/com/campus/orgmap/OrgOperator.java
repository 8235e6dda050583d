/*
 * Sends the organization feature's HTTP POSTs with xUtils and turns the JSON replies into app
 * models. Each instance holds a context and an AsyEvent. Each request calls onStart synchronously,
 * then onSuccess or onFailure(null) from the xUtils callback. getOrgs returns one OrgData whose
 * children stay as JSON text, which parseChild expands one level at a time. getOrgMembers sends
 * the cached version, builds StudyGroups with getMemberFromObject, reports them, and then caches
 * the raw reply under "ORG_MEMBER".
 */
package com.campus.orgmap;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: OrgOperator
 * @Description: 组织数据操作类
 */
public class OrgOperator {
	private HttpUtils http = new HttpUtils();
	private Context mContext;
	private AsyEvent mEvent;
	/**
	 * Read once at construction and sent with every request this instance makes.
	 */
	private String usercode = "";
	
	public OrgOperator(Context c, AsyEvent event) {
		mContext = c;
		mEvent = event;
		usercode = PreferencesUtils.getSharePreStr(c, "account_username");
	}
	
	
	/**
	 * 
	 * @param orgid 组织id
	 */
	public void getOrgs(String orgid){
		// Called before the request is built, so a listener can show its loading state before any
		// failure is reported.
		if(mEvent!=null)mEvent.onStart();
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("usercode", usercode);
			params.addBodyParameter("token",PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
			params.addBodyParameter("orgid", orgid);
			http.send(HttpRequest.HttpMethod.POST, (StudyApplication.testUrl+"/queryOrgs.action"),
					params, new RequestCallBack<String>(){
						@Override
						public void onFailure(HttpException error, String msg) {
							if(mEvent!=null){
								mEvent.onFailure(null);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							// A missing response or an empty body both count as failure, and the
							// listener always gets null.
							if(response==null){
								if(mEvent!=null){
									mEvent.onFailure(null);
								}	
								return;
							}
							String result = response.result;
							if(result==null||result.length()==0){
								if(mEvent!=null){
									mEvent.onFailure(null);
								}
								return;
							}
							
							try{
								JSONObject jsonObject = new JSONObject(result);
								// A missing "success" key makes get throw, which the catch below
								// turns into failure. Only a Boolean false value matches
								// equals(false).
								if (jsonObject.get("success") == null
										|| jsonObject.get("success").equals(false)) {
									if(mEvent!=null){
										mEvent.onFailure(null);
									}
									
									return;
								}
								
								JSONObject orgObject = jsonObject.getJSONObject("data");
								OrgData data = new OrgData();
								data.code = PreferencesUtils.isNull(orgObject, "code");
								data.name = PreferencesUtils.isNull(orgObject, "name");
								data.parentcode = PreferencesUtils.isNull(orgObject, "parentcode");
								data.type = PreferencesUtils.isNull(orgObject, "type");
								data.area_id = PreferencesUtils.isNull(orgObject, "area_id");
								// Children are kept as unparsed JSON text; parseChild decodes them
								// when the next level is shown.
								data.childen = PreferencesUtils.isNull(orgObject, "children");
								if(mEvent!=null){
									mEvent.onSuccess(data);
								}
							}catch(Exception e){
								if(mEvent!=null){
									mEvent.onFailure(null);
								}
							}
						}
					});
		} catch (Exception e){	
			if (mEvent != null) {
				mEvent.onFailure(null);
			}
		}
	
		
	}
	
	/**
	 * 解析本地数据
	 * @return
	 */
	static public ArrayList<OrgData> parseChild(OrgData data) {
		ArrayList<OrgData> datas = new ArrayList<OrgData>();
		try{
			// An empty or non-array childen string throws here and yields an empty list. A bad
			// element part-way through returns only the nodes parsed before it.
			JSONArray array = new JSONArray(data.childen);
			for(int i=0;i<array.length();i++){
				JSONObject orgObject = array.getJSONObject(i);
				OrgData orgData = new OrgData();
				orgData.code = PreferencesUtils.isNull(orgObject, "code");
				orgData.name = PreferencesUtils.isNull(orgObject, "name");
				orgData.parentcode = PreferencesUtils.isNull(orgObject, "parentcode");
				orgData.type = PreferencesUtils.isNull(orgObject, "type");
				orgData.area_id = PreferencesUtils.isNull(orgObject, "area_id");
				orgData.childen = PreferencesUtils.isNull(orgObject, "children");
				datas.add(orgData);
			}
		}catch(Exception e){

		}
		
		return datas;
	}
	
	public void getOrgMembers() {
		if(mEvent!=null)mEvent.onStart();
		// Stays empty when there is no cache or it has no "ver", so the server is asked without a
		// version.
		String ver = "";
		try {
			String lastResult = PreferencesUtils.getSharePreStr(mContext, "ORG_MEMBER");
			JSONObject jsonObject = new JSONObject(lastResult);
			ver = Utils.isNull(jsonObject, "ver"); 
		} catch (Exception e) {
		}
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("jid", usercode);
			params.addBodyParameter("token",PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
			params.addBodyParameter("ver", ver);
			http.send(HttpRequest.HttpMethod.POST, "http://members.example/user_friends_picc.action",
					params, new RequestCallBack<String>(){
						@Override
						public void onFailure(HttpException error, String msg) {
							if(mEvent!=null){
								mEvent.onFailure(null);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if(response==null){
								if(mEvent!=null){
									mEvent.onFailure(null);
								}	
								return;
							}
							String result = response.result;
							if(result==null||result.length()==0){
								if(mEvent!=null){
									mEvent.onFailure(null);
								}
								return;
							}
							
							try{
								JSONObject jsonObject = new JSONObject(result);
								
								ArrayList<StudyGroup> groups = new ArrayList<StudyGroup>();
								
								//从返回字符串中获取人员组织结构体
								getMemberFromObject(jsonObject, groups);
								
								if(mEvent!=null){
									mEvent.onSuccess(groups);
								}
								// Runs after the listener is notified. Because getMemberFromObject
								// swallows its own errors, any reply that parses as a JSON object
								// is cached, even if it produced few or no groups.
								PreferencesUtils.putSharePre(mContext, "ORG_MEMBER", result);
							}catch(Exception e){
								if(mEvent!=null){
									mEvent.onFailure(null);
								}
							}
						}
					});
		} catch (Exception e){	
			if (mEvent != null) {
				mEvent.onFailure(null);
			}
		}
		
	}
	
	/**
	 * 从返回字符串中获取人员组织结构体
	 * @param jsonObject
	 */
	public static void getMemberFromObject(JSONObject jsonObject,
			ArrayList<StudyGroup> groups) {
		try {

			// A missing "groups" array throws into the catch and leaves groups as it was.
			JSONArray jsonArray = jsonObject.getJSONArray("groups");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				StudyGroup g = new StudyGroup();
				g.setId(Utils.isNull(object, "code"));
				g.setName(Utils.isNull(object, "name"));
				// The group is added before its members are read, so a bad member entry leaves the
				// group in place with only the members read so far.
				groups.add(g);
				JSONArray listArray = object.getJSONArray("list");
				for (int j = 0; j < listArray.length(); j++) {
					StudyRouster r = new StudyRouster();
					r.setGroupId(g.getId());
					// Every member built from this data gets type 1 and its group's code as group
					// id.
					r.setType(1);
					JSONObject jsonObject2 = listArray.getJSONObject(j);

					setMemberJsonData(r, jsonObject2);
					g.addRouster(r);
				}
			}
			
		} catch (Exception e) {
			// Any error ends parsing silently. Groups added before the error remain in the
			// caller's list.
			e.getMessage();
		}
	}
	
	/**
	 * 获取成员的JSON数据
	 * @param r	人员类
	 * @param jsonObject	JSON数据
	 */
	public static void setMemberJsonData(StudyRouster r,
			JSONObject jsonObject) {
		// 用户jid
		r.setJid(PreferencesUtils.isNull(jsonObject, "jid"));
		// 用户昵称
		r.setNickName(PreferencesUtils.isNull(jsonObject, "nickname"));
		// 用户头像地址
		r.setHeadUrl(PreferencesUtils.isNull(jsonObject, "himg"));
		// 性别
		r.setSex(PreferencesUtils.isNull(jsonObject, "sex"));
		// 生日
		r.setBDAY(PreferencesUtils.isNull(jsonObject, "bday"));
		// 地址
		r.setLocal(PreferencesUtils.isNull(jsonObject, "local"));
		// 签名
		r.setSignature(PreferencesUtils.isNull(jsonObject, "signature"));
		// 备注
		r.setNote(PreferencesUtils.isNull(jsonObject, "note"));
		// 电话号码
		r.setPhone(PreferencesUtils.isNull(jsonObject, "phone"));
		r.setROLE(PreferencesUtils.isNull(jsonObject, "role"));
		// 组织名称
		r.setORGNAME(PreferencesUtils.isNull(jsonObject, "orgname"));
		r.setPublic_Type(PreferencesUtils.isNull(jsonObject, "public_type"));

		String level = PreferencesUtils.isNull(jsonObject, "level");
		// Level is set only when present. A non-numeric value such as "a" throws
		// NumberFormatException to getMemberFromObject, which stops parsing all remaining members
		// and groups.
		if (level.length() > 0) {
			r.setLevel(Integer.valueOf(level));
		}
	}
}
