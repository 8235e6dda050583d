/*
 * Callbacks fired when a WheelView scroll starts and when it finishes.
 */
package com.campus.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
