/*
 * A process-wide singleton crash logger. init stores a context and the current default handler,
 * then installs itself as the default. uncaughtException logs the crash with the package and
 * thread name and passes it on, so whatever the earlier handler did still happens.
 */
package com.mx.dj.bagui.activity;

import android.content.Context;
import android.util.Log;

/** Logs an uncaught exception, then hands it to the handler that was installed before. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// The old handler is captured before being replaced; otherwise it could not be reached in
		// the chain.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "crash in " + mContext.getPackageName() + " thread " + thread.getName(), ex);
		// When there was no earlier handler, the crash is only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
