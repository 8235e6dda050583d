/*
 * Wraps a themed dialog that holds one text view. Callers reuse one instance: showTitle updates
 * the text and raises the dialog, and close drops it with an optional toast.
 */
package com.mx.torvazo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.dj.bagui.R;

/**
 * Modal "please wait" dialog with one line of text. showTitle sets the text and shows it;
 * close dismisses it and, when a message is given, shows that message as a toast.
 */
public class Loading extends Dialog {

	private TextView mTitleView;

	public Loading(Context context, int themeResId) {
		super(context, themeResId);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_dialog);
		// Looked up once here; showTitle relies on the inflated layout containing this id.
		mTitleView = (TextView) findViewById(R.id.loading_text);
		setCancelable(true);
	}

	public void showTitle(String title) {
		mTitleView.setText(title);
		// Calling showTitle again while the dialog is shown only swaps the text, so a progress
		// message can change without the dialog being shown again.
		if (!isShowing()) {
			show();
		}
	}

	/** Dismisses the dialog; a non-null msg is then shown as a short toast. */
	public void close(String msg) {
		if (isShowing()) {
			dismiss();
		}
		if (msg != null) {
			// The application context is used so the toast does not depend on the dialog that was
			// just dismissed.
			Toast.makeText(getContext().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}
}
