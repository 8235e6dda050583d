/*
 * saveLockPattern and clearLock write the hash and the on flag together, and checkPattern compares
 * a fresh hash with the kept one. isLockOpen reads the flag through getSharedPreferences with
 * PreferencesUtils.PREFS_NAME, while the writes go through PreferencesUtils. Built with the
 * Application, the constructor registers an AppWatcher whose list of started screens decides when
 * the app has left and returned. The watcher shares UnlockGesturePasswordActivity.isOnScreen with
 * the unlock screen.
 */
package com.campus.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.campus.conmon.PreferencesUtils;
import com.campus.pattern.UnlockGesturePasswordActivity;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the gesture-lock pattern of the app. The pattern is stored as a SHA-1 hash of its cells
 * (pref LOCK_PATTERN); pref LOCK_IS_OPEN (a boolean) says whether the lock is on. Made with the
 * Application, it also watches the app's screens: when the app comes back to the front with the lock
 * on and UnlockGesturePasswordActivity.isOnScreen false, the unlock screen is asked for.
 */
public class LockPatternUtils {

	public static final String LOCK_IS_OPEN = "LOCK_IS_OPEN";
	private static final String LOCK_PATTERN = "LOCK_PATTERN";
	/** The fewest dots a pattern must join. */
	public static final int MIN_PATTERN_SIZE = 4;

	private final Context mContext;

	public LockPatternUtils(Context context) {
		mContext = context;
		// Only an Application context registers a watcher; any other context gets just the storage
		// methods. Each instance built on an Application adds its own watcher.
		if (context instanceof Application) {
			((Application) context).registerActivityLifecycleCallbacks(new AppWatcher());
		}
	}

	/** True when the lock is on (a pattern is then kept). */
	public boolean isLockOpen() {
		return mContext.getSharedPreferences(PreferencesUtils.PREFS_NAME, Context.MODE_PRIVATE)
				.getBoolean(LOCK_IS_OPEN, false);
	}

	/** Keeps the pattern and turns the lock on. */
	public void saveLockPattern(List<Integer> pattern) {
		// The hash is written first and the flag second.
		PreferencesUtils.putSharePre(mContext, LOCK_PATTERN, patternToHash(pattern));
		PreferencesUtils.putSharePre(mContext, LOCK_IS_OPEN, true);
	}

	/** True when pattern is the one kept. */
	public boolean checkPattern(List<Integer> pattern) {
		String saved = PreferencesUtils.getSharePreStr(mContext, LOCK_PATTERN);
		// An empty kept hash never matches, so after clearLock no pattern passes.
		return saved.length() > 0 && saved.equals(patternToHash(pattern));
	}

	/** Forgets the pattern and turns the lock off. */
	public void clearLock() {
		PreferencesUtils.putSharePre(mContext, LOCK_PATTERN, "");
		PreferencesUtils.putSharePre(mContext, LOCK_IS_OPEN, false);
	}

	private static String patternToHash(List<Integer> pattern) {
		StringBuilder cells = new StringBuilder();
		// The cells are joined without a separator, so [1, 2, 3, 4] becomes "1234" before hashing.
		for (int cell : pattern) {
			cells.append(cell);
		}
		try {
			// This is SHA-1 over the UTF-8 bytes. Each byte becomes two lowercase hex digits, so
			// the result has 40 characters.
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(cells.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// If the digest or the encoding is unavailable, the joined cells are returned as they
			// are, and save and check then compare those strings.
			return cells.toString();
		}
	}

	/**
	 * Keeps the app's started screens. When none is left (a finishing screen does not count) the app
	 * has left the screen (isOnScreen = false). When a screen starts with none other on screen, the
	 * unlock screen is asked for if the lock is on; else the app is back on screen at once.
	 */
	private class AppWatcher implements Application.ActivityLifecycleCallbacks {
		/**
		 * This is a list, so one screen can appear twice, and remove takes out one entry.
		 */
		private final List<Activity> mStarted = new ArrayList<Activity>();

		private boolean noneOnScreen() {
			for (Activity a : mStarted) {
				if (!a.isFinishing()) {
					return false;
				}
			}
			return true;
		}

		@Override
		public void onActivityStarted(Activity activity) {
			// This is checked before the screen is added. Within the app the next screen starts
			// before the last one stops, so first is false. Coming back from outside, the list is
			// empty, so first is true.
			boolean first = noneOnScreen();
			mStarted.add(activity);
			// Neither the unlock screen itself nor an app already counted as on screen asks again,
			// which keeps the unlock screen from starting itself.
			if (!first || UnlockGesturePasswordActivity.isOnScreen
					|| activity instanceof UnlockGesturePasswordActivity) {
				return;
			}
			if (isLockOpen()) {
				// The unlock screen is started from the returning screen, which stays below it
				// until a right pattern finishes it.
				activity.startActivity(new Intent(activity, UnlockGesturePasswordActivity.class));
			} else {
				// With the lock off, the app counts as on screen from now until every screen has
				// stopped.
				UnlockGesturePasswordActivity.isOnScreen = true;
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			mStarted.remove(activity);
			// Once the last stop leaves no non-finishing screen, the app counts as gone, so its
			// next start counts as a return.
			if (noneOnScreen()) {
				UnlockGesturePasswordActivity.isOnScreen = false;
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			// A screen destroyed without a stop is removed here as well, so the list does not keep
			// it.
			mStarted.remove(activity);
		}
	}
}
