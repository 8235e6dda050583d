/*
 * Records a share of a content link with the backend through one HTTP POST. It sends the link,
 * share way and title, plus the account name and encoded string read from preferences at
 * construction. Progress reaches the AsyEvent as onStart, then onSuccess(null) or onFailure(null);
 * nothing from the response beyond the success flag is passed on.
 */
package com.campus.myinfo;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.base64.Base64;

import org.json.JSONObject;

public class ShareOperator {
	private Context mContext;
	private HttpUtils http = new HttpUtils();
	private AsyEvent mEvent;
	private String usercode= "";
	private String token = "";
	
	public ShareOperator(Context context,AsyEvent event){
		mContext = context;
		mEvent = event;
		usercode = PreferencesUtils.getSharePreStr(mContext, "account_username");//用户code
		token = PreferencesUtils.getSharePreStr(mContext, "EncodeStr");
	}
	/**
	 * 分享
	 */
	public void newsShare(String url,String shareWay,String title){
		if(mEvent != null)
			mEvent.onStart();
		// Any exception while encoding the link or queuing the request is reported through
		// onFailure by the outer catch.
		try {
			RequestParams params = new RequestParams();
			// Only the link is Base64-encoded; share way and title are sent as given.
			params.addBodyParameter("url", Base64.encode(url));//分享内容
			params.addBodyParameter("share_way", shareWay);//分享类型
			params.addBodyParameter("title", title);//分享标题
			params.addBodyParameter("usercode", usercode);
			params.addBodyParameter("token", token);
			http.send(HttpRequest.HttpMethod.POST, "http://news-backend.example/newsShare.action", params, new RequestCallBack<String>() {
		        @Override
		        public void onFailure(HttpException error, String msg) {
		        	if(mEvent != null)
		        		mEvent.onFailure(null);
		        }
		        @Override
		        public void onSuccess(ResponseInfo<String> arg0) {
		        	if(arg0 == null){
		        		if(mEvent != null)
		            		mEvent.onFailure(null);
		        		return;
		        	}
		        	String respose = arg0.result;
		        	if(respose == null||respose.length()==0){
		        		if(mEvent != null)
		            		mEvent.onFailure(null);
		        		return;
		        	}
		        	try {
		        		JSONObject jsonobj = new JSONObject(respose);
		        		// A JSON boolean false means refusal; a missing key throws and lands in
		        		// the catch, which also reports failure.
		        		if(jsonobj.get("success")==null || jsonobj.get("success").equals(false)){
		        			if(mEvent != null)
		        				mEvent.onFailure(null);
		        			return;
		        		}
		        		if(mEvent != null)
		        			mEvent.onSuccess(null);
		        	} catch (Exception e) {
		        		if(mEvent != null)
		            		mEvent.onFailure(null);
		        	}
		        }
			});
		} catch (Exception e) {
			if(mEvent != null)
        		mEvent.onFailure(null);
		}
	}
}
