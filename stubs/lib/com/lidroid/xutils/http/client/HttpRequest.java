/*
 * Small stand-in for xUtils 2's HttpRequest, written for this project (xUtils is served by no registry).
 * Only the method enum, with the one method the app uses.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
