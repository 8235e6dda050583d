/*
 * Downloads one URL into a file. It writes first to a ".tmp" sibling and renames that over the
 * target only after the whole body has arrived and no stop was requested. Another thread may call
 * stopDownLoad, which sets the volatile flag and disconnects the connection held in mConnection; a
 * blocked read then fails and downFile returns -1. Progress messages go to the optional Handler.
 */
package com.mx.torvazo.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Downloads a URL to a file over HttpURLConnection (the JVM's http proxy settings apply).
 * Run downFile off the main thread. With a Handler, progress goes to it as what=1 with the
 * Bundle int "progress" (0..100), when the server tells the length.
 */
public class HttpDownloader {

	public static final int MSG_PROGRESS = 1;

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private Handler mHandler;
	private volatile boolean mStop = false;
	private volatile HttpURLConnection mConnection;

	public HttpDownloader() {
	}

	public HttpDownloader(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * Downloads url to dir/fileName (dir is created if missing, an old file is replaced).
	 * Returns 0 on success and -1 on failure or when stopDownLoad() was called; a failed
	 * download leaves no file behind.
	 */
	public int downFile(String url, String dir, String fileName) {
		// The stop flag is reset on each call, so a stop requested before downFile starts has no
		// effect on it.
		mStop = false;
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File target = new File(folder, fileName);
		File temp = new File(folder, fileName + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		boolean ok = false;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			mConnection = conn;
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			// getContentLength gives -1 when the server sends no length; in that case no progress
			// is sent.
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int n;
			while ((n = in.read(buffer)) != -1) {
				// A stop seen between reads returns -1, and the finally block closes the streams
				// and deletes the partial temp file.
				if (mStop) {
					return -1;
				}
				out.write(buffer, 0, n);
				done += n;
				if (mHandler != null && total > 0) {
					// Whole-number percent, sent only when it changes. Example: total 200000 and
					// done 8192 give 4.
					int percent = (int) (done * 100 / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						sendProgress(percent);
					}
				}
			}
			out.flush();
			out.close();
			out = null;
			// Checked again after the last read, so a stop that arrives after the final read still
			// keeps the file from being moved into place.
			if (mStop) {
				return -1;
			}
			// The old target is deleted first because how renameTo treats an existing target
			// depends on the platform.
			if (target.exists()) {
				target.delete();
			}
			ok = temp.renameTo(target);
			return ok ? 0 : -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (conn != null) {
				conn.disconnect();
			}
			mConnection = null;
			// ok becomes true only after a successful rename, so every other exit removes the temp
			// file.
			if (!ok) {
				temp.delete();
			}
		}
	}

	/** Stops a download in progress; its downFile returns -1. */
	public void stopDownLoad() {
		mStop = true;
		// Copied to a local because downFile may set mConnection to null at the same moment.
		HttpURLConnection conn = mConnection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	/**
	 * Sends what=MSG_PROGRESS with the percent under "progress"; it is only called when mHandler
	 * is set.
	 */
	private void sendProgress(int percent) {
		Bundle bundle = new Bundle();
		bundle.putInt("progress", percent);
		Message msg = mHandler.obtainMessage(MSG_PROGRESS);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
