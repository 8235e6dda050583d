package com.campus.thread;

/** The three steps of an AsyPro task. */
public interface ProInterface {

	/** On the calling (main) thread, before the work starts. */
	public void onProc();

	/** The work, on a background thread; arg0 is the argument given to execute. */
	public String onProcing(Object arg0);

	/** On the main thread, with what onProcing returned. */
	public void onPost(String result);
}
