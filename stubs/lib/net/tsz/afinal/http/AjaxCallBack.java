/*
 * Small stand-in for afinal's AjaxCallBack, written for this project (afinal is served by no registry).
 * FinalHttp calls these on the main thread; onLoading gets the total length (count, -1 if unknown) and
 * the bytes received so far (current).
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
