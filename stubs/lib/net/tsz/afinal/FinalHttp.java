/*
 * Small stand-in for afinal's FinalHttp, written for this project (afinal is served by no registry).
 * Only download: GETs a URL into a file on a worker thread; onStart, onLoading, and onSuccess or
 * onFailure run on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		mainHandler.post(callBack::onStart);
		Thread worker = new Thread(() -> {
			final File file = new File(target);
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15 * 1000);
				conn.setReadTimeout(15 * 1000);
				try {
					int code = conn.getResponseCode();
					if (code >= 300) {
						throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
					}
					final long count = conn.getContentLengthLong();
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
								mainHandler.post(() -> callBack.onLoading(count, done));
							}
						}
						final long done = current;
						mainHandler.post(() -> callBack.onLoading(count, done));
					} finally {
						out.close();
						in.close();
					}
				} finally {
					conn.disconnect();
				}
				mainHandler.post(() -> callBack.onSuccess(file));
			} catch (final IOException e) {
				mainHandler.post(() -> callBack.onFailure(e, e.getMessage()));
			}
		}, "afinal-download");
		worker.setDaemon(true);
		worker.start();
	}
}
