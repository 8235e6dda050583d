package com.campus.progress;
// SKELETON: behaviour comes with its owner's issue

import android.content.Context;

public class CashProgress {

	public CashProgress(Context context) {
	}

	public void showProgress(String msg) {
	}

	public void chanelProgress() {
	}
}
