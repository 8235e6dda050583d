/*
 * Immutable pair set once in the constructor; HttpBase builds one only after a status was read, so
 * an unreachable server shows up as null rather than as an instance.
 */
package com.campus.http;

/** Answer of a synchronous request: the HTTP status and the body text ("" unless the status was 200). */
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
