/*
 * Small stand-in for xUtils 2's HttpUtils, written for this project (xUtils is served by no registry).
 * Only the members the app calls: form-encoded POST over HttpURLConnection, synchronous or on a worker
 * thread with the callbacks run on the main thread, and a GET download to a file.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "xutils-http");
		t.setDaemon(true);
		return t;
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int timeout = 15 * 1000;
	private int retryCount = 0;

	public HttpUtils() {
	}

	/** Connect and read timeout in milliseconds. */
	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	/** How many more times a request is tried after a network error (not after an HTTP error status). */
	public HttpUtils configRequestRetryCount(int count) {
		this.retryCount = count;
		return this;
	}

	/** Sends the request on the calling thread; a status of 300 or more is an HttpException. */
	public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws HttpException {
		byte[] body;
		try {
			body = formEncode(params).getBytes("UTF-8");
		} catch (IOException e) {
			throw new HttpException(e);
		}
		IOException last = null;
		for (int i = 0; i <= retryCount; i++) {
			try {
				return new ResponseStream(open(method.name(), url, body));
			} catch (IOException e) {
				last = e;
			}
		}
		throw new HttpException(last);
	}

	/** Sends the request on a worker thread; onStart, then onSuccess or onFailure, run on the main thread. */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		mainHandler.post(callBack::onStart);
		POOL.execute(() -> {
			try {
				final String text = sendSync(method, url, params).readString();
				mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<String>(text)));
			} catch (HttpException e) {
				fail(callBack, e);
			} catch (IOException e) {
				fail(callBack, new HttpException(e));
			}
		});
	}

	/** GETs url into the file target on a worker thread; progress and result on the main thread. */
	public void download(final String url, final String target, final RequestCallBack<File> callBack) {
		mainHandler.post(callBack::onStart);
		POOL.execute(() -> {
			final File file = new File(target);
			try {
				HttpURLConnection conn = open("GET", url, null);
				final long total = conn.getContentLengthLong();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					long current = 0;
					long lastReport = 0;
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						current += n;
						long now = SystemClock.uptimeMillis();
						if (now - lastReport >= 300) {
							lastReport = now;
							final long done = current;
							mainHandler.post(() -> callBack.onLoading(total, done, false));
						}
					}
					final long done = current;
					mainHandler.post(() -> callBack.onLoading(total, done, false));
				} finally {
					out.close();
					in.close();
					conn.disconnect();
				}
				mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<File>(file)));
			} catch (HttpException e) {
				fail(callBack, e);
			} catch (IOException e) {
				fail(callBack, new HttpException(e));
			}
		});
	}

	private void fail(final RequestCallBack<?> callBack, final HttpException e) {
		mainHandler.post(() -> callBack.onFailure(e, e.getMessage()));
	}

	/** Opens the connection, writes the body if any and checks the status. */
	private HttpURLConnection open(String method, String url, byte[] body) throws IOException, HttpException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod(method);
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
		}
		int code = conn.getResponseCode();
		if (code >= 300) {
			String message = conn.getResponseMessage();
			conn.disconnect();
			throw new HttpException(message);
		}
		return conn;
	}

	private static String formEncode(RequestParams params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params.getBodyParams()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				if (pair.getValue() != null) {
					sb.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}
}
