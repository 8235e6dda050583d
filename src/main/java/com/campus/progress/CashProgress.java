/*
 * Builds one ProgressDialog on the given context the first time it is needed and reuses it for
 * every showProgress, changing only its message.
 */
package com.campus.progress;

import android.app.ProgressDialog;
import android.content.Context;

/** A wait dialog with a message, shown while a request runs. */
public class CashProgress {

	private Context mContext;
	private ProgressDialog mDialog;

	public CashProgress(Context context) {
		mContext = context;
	}

	public void showProgress(String msg) {
		// The dialog is made once. Later calls only swap the message, and a touch outside never
		// closes it.
		if (mDialog == null) {
			mDialog = new ProgressDialog(mContext);
			mDialog.setCanceledOnTouchOutside(false);
		}
		mDialog.setMessage(msg);
		mDialog.show();
	}

	/** Dismisses the dialog. */
	public void chanelProgress() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
