package com.mx.torvazo.control;
// SKELETON: behaviour comes with its owner's issue

import android.content.Context;

import com.mx.dj.bagui.activity.MainTabActivity;

public class MainTabControl {

	public MainTabControl(MainTabActivity activity) {
	}

	public void removeEvent() {
	}

	public static void sendTask2Service(Context context, String playFrom) {
	}
}
