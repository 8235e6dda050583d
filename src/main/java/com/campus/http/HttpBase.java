/*
 * Sends a form POST with HttpURLConnection. formBody encodes the pairs, HttpPost writes them with
 * a fixed length and reads the reply through readBody, and the connection is disconnected in
 * finally on every path. HttpGetJson reuses readBody and both timeouts for its GETs.
 */
package com.campus.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/** Synchronous form POST (application/x-www-form-urlencoded, UTF-8). Call it off the main thread. */
public class HttpBase {

	/**
	 * Milliseconds: 15 s to connect and 30 s for each blocking read, shared with HttpGetJson.
	 */
	static final int CONNECT_TIMEOUT = 15000;
	static final int READ_TIMEOUT = 30000;

	public HttpBase() {
	}

	/**
	 * Posts the params to url. Returns the status and, for status 200, the body; returns null when
	 * the server cannot be reached.
	 */
	public HttpResponseResult HttpPost(String url, List<NameValuePair> params, Context context) {
		HttpURLConnection connection = null;
		try {
			// The body is encoded before any connection is opened, so an encoding error returns
			// null without touching the network.
			byte[] body = formBody(params).getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Declaring the exact length sends Content-Length and streams the body without
			// buffering it; writing a different number of bytes would fail the request.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			int code = connection.getResponseCode();
			// A non-200 body is never read; the caller gets the status with "".
			String text = code == HttpURLConnection.HTTP_OK ? readBody(connection) : "";
			return new HttpResponseResult(code, text);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, from encoding through reading the body, ends here and yields null.
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	static String formBody(List<NameValuePair> params) throws Exception {
		StringBuilder builder = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				// '&' goes only between pairs, so null or empty params give "".
				if (builder.length() > 0) {
					builder.append('&');
				}
				builder.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				builder.append('=');
				// URLEncoder turns a space into '+' and escapes '&' and '='; for example ("a b",
				// "x&y") becomes "a+b=x%26y", and a null value gives "name=".
				builder.append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		}
		return builder.toString();
	}

	/** Reads the whole body in the charset the server names, UTF-8 otherwise. */
	static String readBody(HttpURLConnection connection) throws Exception {
		String charset = "UTF-8";
		String type = connection.getContentType();
		if (type != null) {
			for (String part : type.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					// For example "text/html; charset=\"GBK\"" gives GBK; the last charset part
					// wins, and an unknown name throws when the body is decoded.
					charset = part.substring(8).trim().replace("\"", "");
				}
			}
		}
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			// Decoding all the bytes at once keeps a multi-byte character that was split across
			// two 4096-byte chunks intact.
			return new String(buffer.toByteArray(), charset);
		} finally {
			in.close();
		}
	}
}
