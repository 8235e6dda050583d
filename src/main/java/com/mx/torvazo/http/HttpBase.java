/*
 * Sends form-encoded POST requests and returns the status code with the whole body as text.
 * HttpPost builds the body from name/value pairs, writes it in fixed-length mode, then reads
 * either the normal or the error stream, so error pages still come back with their code. readAll
 * drains and closes the stream.
 */
package com.mx.torvazo.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

import android.content.Context;

/**
 * Synchronous form POST over HttpURLConnection (so the JVM's http proxy settings apply).
 * Call it off the main thread.
 */
public class HttpBase {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private Context mContext;

	public HttpBase(Context context) {
		this.mContext = context;
	}

	/**
	 * POSTs params as an application/x-www-form-urlencoded UTF-8 body to url.
	 * Returns the status code and body text, or null when the request could not be made.
	 */
	public HttpResponseResult HttpPost(String url, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (NameValuePair pair : params) {
					// Pairs are joined with '&', and a null value still sends "name=" with nothing
					// after it. Example: a=1 and b=null give a=1&b=.
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
					if (pair.getValue() != null) {
						body.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
					}
				}
			}
			// The body is encoded to bytes before connecting because its byte count sets the
			// fixed-length streaming mode.
			byte[] data = body.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
				out.flush();
			} finally {
				out.close();
			}

			int code = conn.getResponseCode();
			// Codes of 400 and up are read from the error stream, which may be null; in that case
			// the body becomes empty text, not null.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String text = in == null ? "" : readAll(in);
			return new HttpResponseResult(code, text);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * All bytes are collected before decoding as UTF-8, so a multi-byte character split across two
	 * 4096-byte reads is not broken. The stream is closed even when a read fails.
	 */
	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			return new String(buf.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
