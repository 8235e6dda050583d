/*
 * checkUpdate reads the saved preferences and reports through the callback. downloadPackage
 * fetches APP_UP_URL on its own thread into the file named by packageFile, reporting each percent
 * change and then the outcome. update opens that same file, so it belongs after a successful
 * download. One main-looper Handler carries every callback to the UI thread.
 */
package com.campus.update;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.campus.activity.DownFileProvider;
import com.campus.conmon.CampusApplication;
import com.campus.conmon.PreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app update: the login answer saved whether an update is offered (pref Upgradeflag, "1" =
 * yes), where the package is (APP_UP_URL) and its description (upgradedesc). downloadPackage
 * fetches the package to the sdcard and update() hands it to the package installer. Every callback
 * arrives on the UI thread.
 */
public class UpdateManager {

	public interface UpdateCallback {
		void downloadProgressChanged(int progress);

		void downloadCanceled();

		void downloadCompleted(Boolean sucess, CharSequence errorMsg);

		void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo);
	}

	/**
	 * This folder sits under the external storage root. packageFile joins it with PACKAGE_NAME, so
	 * download and update always point at the same file.
	 */
	private static final String PACKAGE_DIR = "/PICCDJ/file";
	private static final String PACKAGE_NAME = "bagui.apk";

	private Context mContext;
	private UpdateCallback mCallback;
	/**
	 * The handler is bound to the main looper whichever thread builds the manager.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context, UpdateCallback callback) {
		mContext = context;
		mCallback = callback;
	}

	/** The downloaded package's place on the sdcard. */
	private File packageFile() {
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + PACKAGE_DIR, PACKAGE_NAME);
	}

	public void checkUpdate() {
		// An update counts as offered only when the flag is exactly "1" and a URL is saved. The
		// result is posted, so it arrives after checkUpdate returns even when called on the main
		// thread.
		final boolean hasUpdate = "1".equals(PreferencesUtils.getSharePreStr(mContext, CampusApplication.Upgradeflag))
				&& PreferencesUtils.getSharePreStr(mContext, CampusApplication.APP_UP_URL).length() > 0;
		final String info = PreferencesUtils.getSharePreStr(mContext, CampusApplication.UPGRADEDESC);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallback.checkUpdateCompleted(hasUpdate, info);
			}
		});
	}

	public void downloadPackage() {
		// The URL is read on the calling thread, before the worker starts.
		final String url = PreferencesUtils.getSharePreStr(mContext, CampusApplication.APP_UP_URL);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String error = download(url);
				// download returns null on success, which gives ok true and an empty message.
				// Otherwise the message is the reason text.
				final boolean ok = error == null;
				final String msg = ok ? "" : error;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallback.downloadCompleted(ok, msg);
					}
				});
			}
		}).start();
	}

	/** Downloads the package; null when it worked, else the reason. */
	private String download(String url) {
		HttpURLConnection conn = null;
		try {
			File apk = packageFile();
			// A folder that cannot be made shows up as an IOException when the file is opened
			// below.
			apk.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 ends here with a message such as "HTTP 404", before the
			// file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "HTTP " + conn.getResponseCode();
			}
			// This is -1 when the server sends no length, and progress then stays at 0 for the
			// whole download.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apk);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int last = -1;
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					// This is the percent of bytes so far, posted only when it changes. With a
					// total of 1,000,000 bytes, 8,192 done gives 0 and 16,384 gives 1, so there
					// are at most 101 posts.
					final int progress = total > 0 ? (int) (done * 100 / total) : 0;
					if (progress != last) {
						last = progress;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mCallback.downloadProgressChanged(progress);
							}
						});
					}
				}
			} finally {
				// Both streams are closed even when a read or write fails, and a partial file is
				// left on disk.
				out.close();
				in.close();
			}
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			// An I/O failure becomes the exception's text. This covers a bad URL too, since
			// MalformedURLException is an IOException.
			return e.toString();
		} finally {
			// conn is still null only when the failure came before openConnection.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Opens the package installer on the downloaded package. */
	public void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package is opened through the URI from DownFileProvider.getUri. The read-grant flag
		// lets the installer open it, and NEW_TASK allows the start from a non-Activity context.
		intent.setDataAndType(DownFileProvider.getUri(packageFile()), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mContext.startActivity(intent);
	}
}
