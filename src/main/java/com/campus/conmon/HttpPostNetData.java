/*
 * Runs HttpBase.HttpPost on a new thread for each execute and reuses HttpGetNetData's static
 * postStart and postResult, so callers see the same onStart-then-onResult order on the main thread
 * as with GET. The same mParams are sent on every call.
 */
package com.campus.conmon;

import android.content.Context;

import com.campus.conmon.HttpGetNetData.HttpGetInterFace;
import com.campus.http.HttpBase;
import com.campus.http.HttpResponseResult;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Asynchronous form POST (UTF-8). execute(url) may be called from any thread, including plain
 * worker threads without a Looper: the request runs on its own thread, and onStart and onResult
 * (the body, or "" on failure) are delivered on the main thread.
 */
public class HttpPostNetData {

	private HttpGetInterFace mInterface;
	private Context mContext;
	private boolean mFlag;
	private List<NameValuePair> mParams;

	/** httpGetInterFace may be null. flag is not used. */
	public HttpPostNetData(HttpGetInterFace httpGetInterFace, Context context, boolean flag,
			List<NameValuePair> params) {
		mInterface = httpGetInterFace;
		mContext = context;
		mFlag = flag;
		mParams = params;
	}

	/** Posts to urls[0]. */
	public void execute(String... urls) {
		// Only the first url is used; calling execute with no argument throws on the calling
		// thread before onStart is queued.
		final String url = urls[0];
		HttpGetNetData.postStart(mInterface);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpResponseResult result = new HttpBase().HttpPost(url, mParams, mContext);
				// A null result becomes "", and a non-200 status also yields "" because HttpBase
				// keeps no body then, so onResult cannot tell the two apart.
				HttpGetNetData.postResult(mInterface, result == null ? "" : result.getReturnStr());
			}
		}, "HttpPostNetData").start();
	}
}
