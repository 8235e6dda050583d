/*
 * Holds the status code and body text of one request, as HttpBase.HttpPost returns them; both are
 * fixed when it is built.
 */
package com.mx.torvazo.http;

/** The answer of an HTTP request: status code and body text. */
public class HttpResponseResult {

	private int statusCode;
	private String returnStr;

	public HttpResponseResult(int statusCode, String returnStr) {
		this.statusCode = statusCode;
		this.returnStr = returnStr;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getReturnStr() {
		return returnStr;
	}
}
