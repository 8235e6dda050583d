/*
 * Draws a tab strip as a vertical layout: a horizontal row of text tabs and, below it, a thin
 * indicator view that is shifted sideways under the current tab. initPageTabsView must run before
 * any tab exists, and setTabsTextSize only reaches the tabs built so far. A click updates
 * mCurrent, recolours the tabs, moves the indicator and then calls the listener method for that
 * index.
 */
package com.mx.torvazo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.dj.bagui.R;

/**
 * A row of up to five equal-width tabs with a coloured bar under the selected one. The first tab
 * starts selected. Tapping another tab selects it and calls the matching method of
 * {@link TabsOnClickListener} (tab 1 → firstTabOnClickListener, ..., tab 5 → fifth...).
 */
public class MyPageTabsView extends LinearLayout {

	public interface TabsOnClickListener {
		void firstTabOnClickListener();

		void secondTabOnClickListener();

		void thirdTabOnClickListener();

		void fourthTabOnClickListener();

		void fifthTabOnClickListener();
	}

	private static final int MAX_TABS = 5;

	private LinearLayout mTabsRow;
	private View mIndicator;
	/**
	 * Empty until initPageTabsView runs, so setTabsTextSize and updateSelection do nothing before
	 * then.
	 */
	private TextView[] mTabs = new TextView[0];
	/**
	 * Pixel width of each tab and of the indicator. Integer division drops the remainder: e.g.
	 * 1000 px over 3 tabs gives 333 px each and leaves 1 px unused.
	 */
	private int mTabWidth;
	private int mCurrent = 0;
	private TabsOnClickListener mListener;

	public MyPageTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
	}

	/**
	 * Builds one tab per name (at most five), each totalWidth / names.length wide.
	 */
	public void initPageTabsView(String[] names, int totalWidth) {
		// Rebuilding drops the previous row and indicator and resets the selection to the first
		// tab; the listener is kept.
		removeAllViews();
		// Names past the fifth are ignored. An empty array gives no tabs and a zero-width
		// indicator.
		int count = Math.min(names.length, MAX_TABS);
		mTabWidth = count == 0 ? 0 : totalWidth / count;
		mTabs = new TextView[count];
		mCurrent = 0;

		mTabsRow = new LinearLayout(getContext());
		mTabsRow.setOrientation(HORIZONTAL);
		int pad = dp(10);
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(names[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setPadding(0, pad, 0, pad);
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabClick(index);
				}
			});
			mTabs[i] = tab;
			mTabsRow.addView(tab, new LayoutParams(mTabWidth, LayoutParams.WRAP_CONTENT));
		}
		addView(mTabsRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mIndicator = new View(getContext());
		mIndicator.setBackgroundColor(getResources().getColor(R.color.mypagetabs_selected));
		addView(mIndicator, new LayoutParams(mTabWidth, dp(2)));
		updateSelection();
	}

	public void setTabsTextSize(int size) {
		for (TextView tab : mTabs) {
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}

	public void setTabsBackgroudColor(int color) {
		setBackgroundColor(color);
	}

	public void setTabsOnClickListener(TabsOnClickListener listener) {
		this.mListener = listener;
	}

	private void onTabClick(int index) {
		// Tapping the tab that is already selected changes nothing and does not call the listener.
		if (index == mCurrent) {
			return;
		}
		mCurrent = index;
		updateSelection();
		// The selection and colours change even when no listener is set.
		if (mListener == null) {
			return;
		}
		switch (index) {
		case 0:
			mListener.firstTabOnClickListener();
			break;
		case 1:
			mListener.secondTabOnClickListener();
			break;
		case 2:
			mListener.thirdTabOnClickListener();
			break;
		case 3:
			mListener.fourthTabOnClickListener();
			break;
		case 4:
			mListener.fifthTabOnClickListener();
			break;
		}
	}

	private void updateSelection() {
		int normal = getResources().getColor(R.color.mypagetabs_normal);
		int selected = getResources().getColor(R.color.mypagetabs_selected);
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setTextColor(i == mCurrent ? selected : normal);
		}
		if (mIndicator != null) {
			// The bar is moved by translation, not by a margin: index 2 with 333 px tabs puts it
			// at 666 px.
			mIndicator.setTranslationX(mCurrent * mTabWidth);
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
