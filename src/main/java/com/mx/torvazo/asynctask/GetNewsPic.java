package com.mx.torvazo.asynctask;
// SKELETON: behaviour comes with its owner's issue

import android.content.Context;

public class GetNewsPic {

	public GetNewsPic(String jid, Context context, boolean isFirstView) {
	}

	public void excueThread() {
	}
}
