package com.mx.torvazo.asynctask;
// SKELETON: behaviour comes with its owner's issue

import android.content.Context;
import android.os.AsyncTask;

import com.mx.torvazo.model.StudyRouster;

public class AddRousterAsyn extends AsyncTask<String, Void, Void> {

	public AddRousterAsyn(StudyRouster rouster, Context context) {
	}

	@Override
	protected Void doInBackground(String... params) {
		return null;
	}
}
