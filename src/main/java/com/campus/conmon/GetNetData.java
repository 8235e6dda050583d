/*
 * Each execute posts onStart, then sends the form on a new thread through HttpBase.HttpPost and
 * maps the response to a state and a text before posting onResult. The instance keeps its
 * parameters, so executing it again sends the same form again on another thread.
 */
package com.campus.conmon;

import android.content.Context;

import com.campus.http.HttpBase;
import com.campus.http.HttpResponseResult;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Asynchronous form POST to the HttpIServiceMgr command service. The answer goes to a parser
 * ("GetXxxClass") that implements both HttpStart and HttpReslut. execute(url) may be called from
 * any thread; onStart and onResult are delivered on the main thread. onStart is posted, so it
 * runs after the caller's current main-thread work and an exception in it does not stop the
 * request.
 */
public class GetNetData {

	public enum GETDATA_STATE {
		/**
		 * execute itself only ever produces OK and ERROR.
		 */
		OK, ERROR, EXTERN
	}

	public interface HttpStart {
		public void onStart();
	}

	public interface HttpReslut {
		/** OK with the response body, or ERROR with a message that can be shown to the user. */
		public void onResult(GETDATA_STATE state, String result);
	}

	public static final String MSG_NO_NETWORK = "网络连接失败，请检查网络是否建立连接！";
	public static final String MSG_NO_DATA = "服务器没有返回数据";

	private HttpStart mStart;
	private HttpReslut mResult;
	private List<NameValuePair> mParams;
	private Context mContext;
	private boolean mFlag;

	/** start may be null. flag is not used. */
	public GetNetData(HttpStart start, HttpReslut result, List<NameValuePair> params,
			Context context, boolean flag) {
		mStart = start;
		mResult = result;
		mParams = params;
		mContext = context;
		mFlag = flag;
	}

	public void execute(final String url) {
		if (mStart != null) {
			HttpGetNetData.postToMain(new Runnable() {
				@Override
				public void run() {
					try {
						mStart.onStart();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		// A new thread is started for each call, and nothing here cancels it once started.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpResponseResult response = new HttpBase().HttpPost(url, mParams, mContext);
				// Declared final so that the posted Runnable can capture them.
				final GETDATA_STATE state;
				final String text;
				// The checks run in order: first no response at all (network), then the status
				// code, e.g. 500 gives the message ending in "（500）", then an empty body; only a
				// 200 with text counts as OK.
				if (response == null) {
					state = GETDATA_STATE.ERROR;
					text = MSG_NO_NETWORK;
				} else if (response.getStatusCode() != 200) {
					state = GETDATA_STATE.ERROR;
					text = "服务器返回错误（" + response.getStatusCode() + "）";
				} else if (response.getReturnStr().length() == 0) {
					state = GETDATA_STATE.ERROR;
					text = MSG_NO_DATA;
				} else {
					state = GETDATA_STATE.OK;
					text = response.getReturnStr();
				}
				// With no result receiver the request is still sent, but its outcome is dropped.
				if (mResult != null) {
					HttpGetNetData.postToMain(new Runnable() {
						@Override
						public void run() {
							mResult.onResult(state, text);
						}
					});
				}
			}
		}, "GetNetData").start();
	}
}
