package com.mx.dj.bagui.activity;
// SKELETON: behaviour comes with its owner's issue

import android.content.Context;
import android.view.View;

public class ThirdActivity extends View {

	public ThirdActivity(Context context) {
		super(context);
	}

	public View getView() {
		return null;
	}

	public void removeEvent() {
	}
}
