package com.campus.update;
// SKELETON: behaviour comes with its owner's issue

import android.content.Context;

public class UpdateManager {

	public interface UpdateCallback {
		void downloadProgressChanged(int progress);

		void downloadCanceled();

		void downloadCompleted(Boolean sucess, CharSequence errorMsg);

		void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo);
	}

	public UpdateManager(Context context, UpdateCallback callback) {
	}

	public void checkUpdate() {
	}

	public void downloadPackage() {
	}

	public void update() {
	}
}
