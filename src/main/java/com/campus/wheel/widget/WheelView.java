/*
 * A bare View subclass with only the context constructor; it draws nothing and handles no input
 * itself.
 */
package com.campus.wheel.widget;

import android.content.Context;
import android.view.View;

/** The wheel picker view that OnWheelChangedListener and OnWheelScrollListener report on. */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}
}
