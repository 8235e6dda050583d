/*
 * Runs a GET on a fresh thread for each execute and hands the outcome back on the main thread.
 * postStart queues onStart before the thread starts, the worker calls HttpGetJson.getJson2, and
 * postResult queues onResult. The static postStart and postResult are also used by
 * HttpPostNetData, so both request kinds report the same way.
 */
package com.campus.conmon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.campus.http.HttpGetJson;

/**
 * Asynchronous GET. execute(url) may be called from any thread: the request runs on its own
 * worker thread, and onStart and onResult are both delivered on the main thread, in that order.
 * The url may carry raw JSON after "?data="; it is percent-encoded before sending (see
 * HttpGetJson.encodeUrl).
 */
public class HttpGetNetData {

	public interface HttpGetInterFace {
		public void onStart();

		/** The response body, or "" when the request failed. */
		public void onResult(String result);
	}

	/** Runs r on the main thread (a new Handler each time, so no Looper is kept in a static). */
	static void postToMain(Runnable r) {
		// Both posts go to the main looper's queue, whose messages run in posting order; this is
		// what keeps onStart ahead of onResult.
		new Handler(Looper.getMainLooper()).post(r);
	}

	private HttpGetInterFace mInterface;
	private Context mContext;
	private boolean mFlag;

	/** httpGetInterFace may be null when the answer is not wanted. flag is not used. */
	public HttpGetNetData(HttpGetInterFace httpGetInterFace, Context context, boolean flag) {
		mInterface = httpGetInterFace;
		mContext = context;
		mFlag = flag;
	}

	public void execute(final String url) {
		// Queued before the worker thread exists, so onStart cannot be overtaken by a fast result.
		postStart(mInterface);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new HttpGetJson().getJson2(url, mContext);
				postResult(mInterface, result);
			}
		}, "HttpGetNetData").start();
	}

	static void postStart(final HttpGetInterFace httpGetInterFace) {
		if (httpGetInterFace == null) {
			return;
		}
		postToMain(new Runnable() {
			@Override
			public void run() {
				try {
					// An exception from onStart is printed and dropped; onResult has no such
					// guard, so an exception there propagates on the main thread.
					httpGetInterFace.onStart();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	static void postResult(final HttpGetInterFace httpGetInterFace, final String result) {
		if (httpGetInterFace == null) {
			return;
		}
		postToMain(new Runnable() {
			@Override
			public void run() {
				httpGetInterFace.onResult(result);
			}
		});
	}
}
