/*
 * Forwards AsyncTask's before, background and after steps to the ProInterface, passing only the
 * first argument given to execute.
 */
package com.campus.thread;

import android.os.AsyncTask;

/** An AsyncTask whose steps are supplied by a ProInterface. */
public class AsyPro extends AsyncTask<String, Integer, String> {

	private ProInterface mProInterface;

	public AsyPro() {
	}

	public void setProcInterface(ProInterface proInterface) {
		mProInterface = proInterface;
	}

	@Override
	protected void onPreExecute() {
		// setProcInterface must be called before execute, because this first step already uses the
		// interface.
		mProInterface.onProc();
	}

	@Override
	protected String doInBackground(String... params) {
		// With no argument given to execute, the work receives null.
		return mProInterface.onProcing(params.length > 0 ? params[0] : null);
	}

	@Override
	protected void onPostExecute(String result) {
		mProInterface.onPost(result);
	}
}
