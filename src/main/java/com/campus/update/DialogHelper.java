/*
 * The resource-id overload turns each id into text with getText, which keeps any styling. It then
 * hands off to the CharSequence overload, which builds and shows the AlertDialog at once.
 */
package com.campus.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Two-button confirmation dialogs: "ok" runs okListener, "cancel" runs cancelListener (either may
 * be null, which just closes the dialog).
 */
public class DialogHelper {

	public static void Confirm(Context ctx, int titleId, int messageId, int okTextId,
			DialogInterface.OnClickListener okListener, int cancelTextId,
			DialogInterface.OnClickListener cancelListener) {
		// Every id must exist. Otherwise getText throws Resources.NotFoundException before any
		// dialog is built.
		Confirm(ctx, ctx.getText(titleId), ctx.getText(messageId), ctx.getText(okTextId), okListener,
				ctx.getText(cancelTextId), cancelListener);
	}

	public static void Confirm(Context ctx, CharSequence title, CharSequence message, CharSequence okText,
			DialogInterface.OnClickListener okListener, CharSequence cancelText,
			DialogInterface.OnClickListener cancelListener) {
		// ctx must be able to show a window, such as an Activity. Nothing is returned, so the
		// caller cannot keep hold of or dismiss the dialog itself.
		new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener)
				.show();
	}
}
