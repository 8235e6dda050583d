package com.mx.torvazo.service;
// SKELETON: behaviour comes with its owner's issue

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class StudyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
