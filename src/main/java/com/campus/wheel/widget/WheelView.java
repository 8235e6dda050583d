package com.campus.wheel.widget;
// SKELETON: behaviour comes with its owner's issue

import android.content.Context;
import android.view.View;

public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}
}
