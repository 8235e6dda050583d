/*
 * Small stand-in for xUtils 2's RequestCallBack, written for this project (xUtils is served by no registry).
 * HttpUtils calls these on the main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	/** Download progress: bytes received so far of total (-1 when the length is unknown). */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
