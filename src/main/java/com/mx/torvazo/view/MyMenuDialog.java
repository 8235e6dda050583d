/*
 * Builds a menu dialog by splitting a string array by index into an optional title, text lines and
 * up to two buttons. The constructor does all the placing, and the button clicks are routed at
 * click time. The caller installs the listener afterwards; until one is set, either button only
 * dismisses the dialog.
 */
package com.mx.torvazo.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.dj.bagui.R;

/**
 * A small menu dialog built from an array of strings. The last two items are the two buttons
 * (second-last on the left, last on the right) whose clicks go to
 * {@link OnClickListener2LastTwoItem}. With hasTitle true the first item is the title; every
 * item in between is shown as a line of text. E.g. {"温馨提示", "message", "取消播放", "继续播放"}
 * with true gives title, one message line and the two buttons.
 */
public class MyMenuDialog extends Dialog {

	public interface OnClickListener2LastTwoItem {
		void onClickListener2SecondLastItem();

		void onClickListener2LastItem();
	}

	/**
	 * Null until setOnClickListener2LastTwoItems is called. When a listener is set, a button click
	 * no longer dismisses the dialog unless the listener does it.
	 */
	private OnClickListener2LastTwoItem mListener;

	public MyMenuDialog(Context context, String[] items, boolean hasTitle) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mymenudialog);
		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		setCanceledOnTouchOutside(true);

		TextView titleView = (TextView) findViewById(R.id.mymenudialog_title);
		LinearLayout lines = (LinearLayout) findViewById(R.id.mymenudialog_items);
		TextView secondLast = (TextView) findViewById(R.id.mymenudialog_second_last);
		TextView last = (TextView) findViewById(R.id.mymenudialog_last);

		// A null array counts as empty: the title is hidden, no lines are added, and both button
		// views keep the text from the layout.
		int n = items == null ? 0 : items.length;
		int first = 0;
		if (hasTitle && n > 0) {
			titleView.setText(items[0]);
			first = 1;
		} else {
			titleView.setVisibility(View.GONE);
		}
		// Index where the buttons start: the last two items, but never before the title slot. E.g.
		// n=4 with a title gives first=1 and buttonsFrom=2, so index 1 becomes a line and 2 and 3
		// become buttons. n=2 with a title gives buttonsFrom=1, which leaves one button.
		int buttonsFrom = Math.max(first, n - 2);
		for (int i = first; i < buttonsFrom; i++) {
			TextView line = new TextView(context);
			line.setText(items[i]);
			line.setGravity(Gravity.CENTER);
			line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			line.setTextColor(context.getResources().getColor(R.color.views_text_dark));
			// 14 dp converted to pixels for this screen; the vertical padding is a third of it.
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
					context.getResources().getDisplayMetrics());
			line.setPadding(pad, pad / 3, pad, pad / 3);
			lines.addView(line, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// n - buttonsFrom is at most 2. When it is 1, only the right button is filled and the left
		// one is hidden.
		if (n - buttonsFrom >= 2) {
			secondLast.setText(items[n - 2]);
			last.setText(items[n - 1]);
		} else if (n - buttonsFrom == 1) {
			secondLast.setVisibility(View.GONE);
			last.setText(items[n - 1]);
		}

		secondLast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClickListener2SecondLastItem();
				} else {
					dismiss();
				}
			}
		});
		last.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClickListener2LastItem();
				} else {
					dismiss();
				}
			}
		});
	}

	public void setOnClickListener2LastTwoItems(OnClickListener2LastTwoItem listener) {
		this.mListener = listener;
	}
}
