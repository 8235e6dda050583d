/*
 * Shows the campus_search layout as a full-width popup anchored to the bottom of the given view's
 * window. Each call inflates a new layout and a new PopupWindow, and replaces the stored
 * reference.
 */
package com.campus.camera;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.mx.dj.bagui.R;

public class SearchWindow {
	private PopupWindow popupWindow;
	private Context context;
	private View bottomView;

	public SearchWindow(Context context, View view) {
		this.context = context;
		this.bottomView = view;
	}
	public void showPopupWindow() {

		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent, so its width and height come from the PopupWindow
		// constructor: match parent by wrap content.
		View popupViews = mLayoutInflater.inflate(R.layout.campus_search, null);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		popupWindow = new PopupWindow(popupViews, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popupWindow.update();
		popupWindow.showAtLocation(bottomView, Gravity.BOTTOM, 0, 0);
	}
}
