/*
 * Small stand-in for xUtils 2's HttpException, written for this project (xUtils is served by no registry).
 * A checked exception for a failed request: a network error, or an HTTP status of 300 or more.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(Throwable cause) {
		super(cause == null ? null : cause.toString(), cause);
	}

	public HttpException(String message) {
		super(message);
	}
}
