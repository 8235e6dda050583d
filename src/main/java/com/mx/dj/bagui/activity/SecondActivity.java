package com.mx.dj.bagui.activity;
// SKELETON: behaviour comes with its owner's issue

import android.content.Context;
import android.view.View;

public class SecondActivity extends View {

	public SecondActivity(Context context) {
		super(context);
	}

	public View getView() {
		return null;
	}

	public void removeEvent() {
	}
}
