package com.campus.view;

import android.content.Context;

/** Keeps the gesture-lock pattern of the app. */
public class LockPatternUtils {

	private final Context mContext;

	public LockPatternUtils(Context context) {
		mContext = context;
	}
}
