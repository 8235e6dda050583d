/*
 * Removes a contact in the background and reports the outcome. doInBackground hands the delete
 * address and the contact to RousterRequest.send, and the Boolean it returns reaches onPostExecute
 * on the main thread.
 */
package com.mx.torvazo.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.mx.dj.bagui.R;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.model.StudyRouster;

/**
 * Ends the friendship with the contact (StudyApplication.DELETE_USER_STRING: token, jid,
 * friendjid); the server drops each of us from the other's "wdhy" group. On success the roster is
 * loaded again.
 */
public class DelRousterAsyn extends AsyncTask<String, Void, Boolean> {

	/**
	 * The contact to delete; it stays fixed for the task's single run.
	 */
	private StudyRouster mRouster;
	private Context mContext;

	public DelRousterAsyn(StudyRouster rouster, Context context) {
		this.mRouster = rouster;
		this.mContext = context;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return RousterRequest.send(mContext, StudyApplication.DELETE_USER_STRING, mRouster);
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		// Both message resources go to RousterRequest.done together with ok.
		RousterRequest.done(mContext, ok, R.string.contacts_del_ok, R.string.contacts_del_failed);
	}
}
