/*
 * Wraps another AsyEvent and sends each of its three callbacks through one dispatch helper that
 * looks at the current thread's looper.
 */
package com.campus.publish;

import android.os.Handler;
import android.os.Looper;

import com.mx.torvazo.Interceptor.AsyEvent;

/**
 * Hands an AsyEvent's callbacks to the main thread: at once when called there, otherwise posted to the
 * main looper (in the order they were called). PublishOperator and MailOperator answer through it, as
 * their POST calls run on worker threads while the screens touch views in these callbacks.
 */
public class MainThreadAsyEvent implements AsyEvent {

	private final AsyEvent mEvent;
	/**
	 * The handler is bound to the main looper whichever thread builds the wrapper, so a posted
	 * callback always lands on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public MainThreadAsyEvent(AsyEvent event) {
		mEvent = event;
	}

	@Override
	public void onStart() {
		run(new Runnable() {
			@Override
			public void run() {
				mEvent.onStart();
			}
		});
	}

	@Override
	public void onSuccess(final Object object) {
		run(new Runnable() {
			@Override
			public void run() {
				mEvent.onSuccess(object);
			}
		});
	}

	@Override
	public void onFailure(final Object object) {
		run(new Runnable() {
			@Override
			public void run() {
				mEvent.onFailure(object);
			}
		});
	}

	private void run(Runnable r) {
		// On the main thread the callback runs at once, before the wrapper returns. From any other
		// thread it runs later, after the caller has moved on.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mHandler.post(r);
		}
	}
}
