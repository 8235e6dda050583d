package com.campus.update;
// SKELETON: behaviour comes with its owner's issue

import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {

	public static void Confirm(Context ctx, int titleId, int messageId, int okTextId,
			DialogInterface.OnClickListener okListener, int cancelTextId,
			DialogInterface.OnClickListener cancelListener) {
	}

	public static void Confirm(Context ctx, CharSequence title, CharSequence message, CharSequence okText,
			DialogInterface.OnClickListener okListener, CharSequence cancelText,
			DialogInterface.OnClickListener cancelListener) {
	}
}
