/*
 * Makes the list report the combined height of all its rows instead of the height its parent
 * offers, so it needs a scrolling parent to be usable.
 */
package com.mx.torvazo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView placed inside a ScrollView. It measures itself as tall as all its rows, so the
 * outer ScrollView does the scrolling and every row is shown.
 */
public class ListViewInScrollView extends ListView {

	public ListViewInScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a spec can carry lets the list measure every row.
		int fullHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The parent's heightMeasureSpec is dropped, so a fixed height given by the parent does
		// not limit this list.
		super.onMeasure(widthMeasureSpec, fullHeightSpec);
	}
}
