/*
 * Both async methods start a thread that calls upload synchronously and post the result through
 * mHandler, a Handler on the main looper. upload itself is package-private and blocking, so
 * SendMessageAsynEx calls it directly on its own worker thread. The constructor keeps only the
 * event and does not store the Context.
 */
package com.mx.torvazo.asynctask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.utils.PreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 上传文件
 * <p>
 * Sends a local file to the message server (StudyApplication.UPLOAD_FILE_STRING): a POST whose body is
 * the file's bytes, with the file name in the query ("&filename="); the answer is
 * {"ret":"true","url":remote address}. onStart is called at once on the caller's thread; onSuccess and
 * onFailure follow on the main thread.
 */
public class UploadFile {

	private AsyEvent mEvent;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UploadFile(Context context, AsyEvent event) {
		mEvent = event;
	}

	/** Uploads a picture; onSuccess(String url) or onFailure(String message). */
	public void asyUploadImg(final String path) {
		// onStart runs before the thread starts, so it is called even when the upload fails at
		// once.
		mEvent.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String url = upload(path);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mEvent.onSuccess(url);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					failure();
				}
			}
		}).start();
	}

	/**
	 * Uploads a video and its cover picture; onSuccess(HashMap{"videoContent": video url, "videoLong":
	 * videoLong as given, "videoImgUrl": cover url}) or onFailure(String message).
	 */
	public void asyUploadVideo(final String videoContent, final String videoLong, final String videoImgUrl) {
		mEvent.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final HashMap<String, String> map = new HashMap<String, String>();
					// The video goes first, then the cover. If either throws, onFailure is sent
					// and no map is delivered, even when the video already went up.
					map.put("videoContent", upload(videoContent));
					map.put("videoLong", videoLong);
					map.put("videoImgUrl", upload(videoImgUrl));
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mEvent.onSuccess(map);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					failure();
				}
			}
		}).start();
	}

	private void failure() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The same fixed text is reported for every cause; the exception only reaches the
				// log.
				mEvent.onFailure("资源上传失败");
			}
		});
	}

	/** POSTs the file and returns the url the server answers with; throws when it is not accepted. */
	String upload(String path) throws Exception {
		File file = new File(path);
		// UPLOAD_FILE_STRING must already carry a query, since the name is appended with &. The
		// name is URL-encoded, so "my photo.jpg" becomes "my+photo.jpg".
		String url = StudyApplication.UPLOAD_FILE_STRING + "&filename=" + URLEncoder.encode(file.getName(), "UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15 * 1000);
		conn.setReadTimeout(30 * 1000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// The type is guessed from the file name's extension, for example image/jpeg for a .jpg,
		// with application/octet-stream when nothing is known.
		String type = URLConnection.guessContentTypeFromName(file.getName());
		conn.setRequestProperty("Content-Type", type == null ? "application/octet-stream" : type);
		// Fixed-length streaming sends file.length() as the body length without buffering the
		// whole file; if the file changes size during the copy, the request fails.
		conn.setFixedLengthStreamingMode(file.length());
		InputStream in = new FileInputStream(file);
		OutputStream out = conn.getOutputStream();
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		try {
			// A non-200 status, a ret other than "true" or an empty url all throw, so callers get
			// either a usable url or an exception.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("upload answered " + conn.getResponseCode());
			}
			JSONObject json = new JSONObject(readAll(conn.getInputStream()));
			String remote = PreferencesUtils.isNull(json, "url");
			if (!"true".equals(PreferencesUtils.isNull(json, "ret")) || remote.length() == 0) {
				throw new IOException("upload refused: " + json);
			}
			return remote;
		} finally {
			conn.disconnect();
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		// The answer is decoded as UTF-8 whatever the response headers say.
		return new String(out.toByteArray(), "UTF-8");
	}
}
