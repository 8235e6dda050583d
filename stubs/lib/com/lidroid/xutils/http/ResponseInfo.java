/*
 * Small stand-in for xUtils 2's ResponseInfo, written for this project (xUtils is served by no registry).
 * Carries the result of a request: the body text, or the downloaded file.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
