package com.mx.torvazo.asynctask;
// SKELETON: behaviour comes with its owner's issue

import android.content.Context;
import android.os.AsyncTask;

import com.mx.torvazo.model.StudyMessage;

public class SendMessageAsynEx extends AsyncTask<String, Void, Void> {

	public SendMessageAsynEx(Context context, StudyMessage message) {
	}

	@Override
	protected Void doInBackground(String... params) {
		return null;
	}
}
