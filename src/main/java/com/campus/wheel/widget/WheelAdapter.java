/*
 * Item source for a wheel: item count, string per index, maximum length.
 */
package com.campus.wheel.widget;

public interface WheelAdapter {
	int getItemsCount();

	String getItem(int index);

	int getMaximumLength();
}
