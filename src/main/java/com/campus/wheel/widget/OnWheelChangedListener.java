/*
 * Callback for a WheelView value change, receiving the old and new values.
 */
package com.campus.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
