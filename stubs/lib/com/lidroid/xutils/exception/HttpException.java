/*
 * Small stand-in for xUtils 2's HttpException, written for this project (xUtils is served by no registry).
 * A checked exception for a failed request: a network error, or an HTTP status of 300 or more.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private int exceptionCode;

	public HttpException(Throwable cause) {
		super(cause == null ? null : cause.toString(), cause);
	}

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	/** The HTTP status, or 0 for a network error. */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
