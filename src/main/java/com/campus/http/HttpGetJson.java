/*
 * GETs a URL after encodeUrl rewrites the characters that may not appear raw, reusing HttpBase's
 * timeouts and body reader; every failure comes back as "".
 */
package com.campus.http;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;

/** Synchronous GET returning the body text. Call it off the main thread. */
public class HttpGetJson {

	/**
	 * Upper-case digits indexed by a 4-bit value when writing %XX escapes.
	 */
	private static final String HEX = "0123456789ABCDEF";

	public HttpGetJson() {
	}

	/**
	 * GETs url and returns the body, or "" when the server cannot be reached or does not answer
	 * 200. The url may carry raw JSON after "?data=" (quotes, braces, spaces, Chinese text): such
	 * characters are percent-encoded as UTF-8 first, while what is already valid in a URL
	 * (including existing %XX escapes, '&', '=', '+') is sent unchanged.
	 */
	public String getJson2(String url, Context context) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
			connection.setConnectTimeout(HttpBase.CONNECT_TIMEOUT);
			connection.setReadTimeout(HttpBase.READ_TIMEOUT);
			connection.setRequestMethod("GET");
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return HttpBase.readBody(connection);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Percent-encodes every character that may not stand as it is in a URL. '#', '[' and ']' are
	 * encoded too: the app's URLs never carry a fragment or an IPv6 host, so these only occur
	 * inside JSON data.
	 */
	public static String encodeUrl(String url) throws Exception {
		StringBuilder builder = new StringBuilder();
		// Works on the UTF-8 bytes, so a Chinese character becomes three %XX escapes.
		byte[] bytes = url.getBytes("UTF-8");
		for (int i = 0; i < bytes.length; i++) {
			int c = bytes[i] & 0xff;
			// For an existing escape only '%' is appended here, and its two hex digits are copied
			// unchanged on the next two iterations.
			if (c == '%' && i + 2 < bytes.length && isHex(bytes[i + 1]) && isHex(bytes[i + 2])) {
				builder.append('%');
			} else if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}%[]#".indexOf(c) < 0) {
				builder.append((char) c);
			} else {
				// High nibble then low nibble, so byte 0xE4 becomes "%E4".
				builder.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 0xf));
			}
		}
		return builder.toString();
	}

	private static boolean isHex(byte b) {
		return (b >= '0' && b <= '9') || (b >= 'a' && b <= 'f') || (b >= 'A' && b <= 'F');
	}
}
