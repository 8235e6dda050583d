package com.campus.pattern;
// SKELETON: behaviour comes with its owner's issue

import com.campus.activity.BaseActivity;

public class UnlockGesturePasswordActivity extends BaseActivity {

	public static boolean isOnScreen;
}
