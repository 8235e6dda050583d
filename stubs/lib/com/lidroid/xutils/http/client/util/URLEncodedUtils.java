/*
 * Small stand-in for xUtils 2's URLEncodedUtils, written for this project (xUtils is served by no registry).
 * parse splits a query on '&' and the first '=' and leaves the values encoded (callers decode them).
 */
package com.lidroid.xutils.http.client.util;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class URLEncodedUtils {

	public static List<NameValuePair> parse(String query) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (String part : query.split("&")) {
			if (part.length() == 0) {
				continue;
			}
			int eq = part.indexOf('=');
			if (eq < 0) {
				list.add(new BasicNameValuePair(part, null));
			} else {
				list.add(new BasicNameValuePair(part.substring(0, eq), part.substring(eq + 1)));
			}
		}
		return list;
	}
}
