package com.mx.torvazo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose open group keeps its title pinned at the top while its children
 * scroll under it (the contact tree of QQ-like apps). The pinned view is set with
 * {@link #setHeaderView(View)}; the adapter implements {@link IphoneTreeHeaderAdapter}, which
 * says for the first visible row whether the header is hidden (0), shown (1) or being pushed up
 * by the next group (2), and fills it. Tapping the pinned header collapses or expands that group.
 */
public class IphoneTreeView extends ExpandableListView {

	public interface IphoneTreeHeaderAdapter {
		int TREE_HEADER_VISIBLE = 1;
		int TREE_HEADER_PUSHED_UP = 2;

		/**
		 * State of the pinned header for the first visible row; childPosition is -1 for a group
		 * row. 0 hidden, 1 visible, 2 pushed up.
		 */
		int getTreeHeaderState(int groupPosition, int childPosition);

		/** Fills the pinned header for the given group; alpha is 0-255. */
		void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

		/** Records a group's open (1) or closed (0) state after its header was clicked. */
		void onHeadViewClick(int groupPosition, int status);

		/** The state last recorded by onHeadViewClick, 0 when none. */
		int getHeadViewClickStatus(int groupPosition);
	}

	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderWidth;
	private int mHeaderHeight;
	private IphoneTreeHeaderAdapter mAdapter;
	private boolean mHeaderTouched;

	public IphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		if (view != null) {
			if (view.getLayoutParams() == null) {
				view.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof IphoneTreeHeaderAdapter ? (IphoneTreeHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureHeader();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateHeader();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Scrolling moves rows without a new layout, so the header is brought up to date here.
		updateHeader();
		if (mHeaderVisible && mHeaderView != null) {
			int save = canvas.save();
			canvas.translate(mHeaderView.getLeft(), mHeaderView.getTop());
			canvas.clipRect(0, 0, mHeaderWidth, mHeaderHeight);
			mHeaderView.draw(canvas);
			canvas.restoreToCount(save);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mHeaderVisible && mHeaderView != null) {
			boolean inHeader = ev.getX() >= 0 && ev.getX() <= mHeaderWidth
					&& ev.getY() >= mHeaderView.getTop() && ev.getY() <= mHeaderView.getBottom();
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (inHeader) {
					mHeaderTouched = true;
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mHeaderTouched) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mHeaderTouched) {
					mHeaderTouched = false;
					if (inHeader) {
						onHeaderClick();
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mHeaderTouched) {
					mHeaderTouched = false;
					return true;
				}
				break;
			}
		} else if (mHeaderTouched) {
			mHeaderTouched = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Collapses the group under the pinned header when it is open, else expands it. */
	private void onHeaderClick() {
		if (mAdapter == null) {
			return;
		}
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(packed);
		if (group < 0) {
			return;
		}
		if (mAdapter.getHeadViewClickStatus(group) == 0 && !isGroupExpanded(group)) {
			expandGroup(group);
			mAdapter.onHeadViewClick(group, 1);
		} else {
			collapseGroup(group);
			mAdapter.onHeadViewClick(group, 0);
		}
		setSelectedGroup(group);
	}

	private void measureHeader() {
		int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		int heightSpec;
		if (lp != null && lp.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		mHeaderView.measure(widthSpec, heightSpec);
		mHeaderWidth = mHeaderView.getMeasuredWidth();
		mHeaderHeight = mHeaderView.getMeasuredHeight();
	}

	/** Works out the header's state, content and position for the first visible row. */
	private void updateHeader() {
		mHeaderVisible = false;
		if (mHeaderView == null || mAdapter == null || getExpandableListAdapter() == null
				|| getExpandableListAdapter().getGroupCount() == 0 || getChildCount() == 0) {
			return;
		}
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
			return;
		}
		int group = getPackedPositionGroup(packed);
		int child = getPackedPositionChild(packed);
		int state = mAdapter.getTreeHeaderState(group, child);
		int y = 0;
		int alpha = 255;
		switch (state) {
		case IphoneTreeHeaderAdapter.TREE_HEADER_VISIBLE:
			break;
		case IphoneTreeHeaderAdapter.TREE_HEADER_PUSHED_UP:
			// The last child of the group is at the top: the header slides up with its bottom.
			View first = getChildAt(0);
			int bottom = first.getBottom();
			if (bottom < mHeaderHeight) {
				y = bottom - mHeaderHeight;
				alpha = mHeaderHeight == 0 ? 255 : 255 * (mHeaderHeight + y) / mHeaderHeight;
			}
			break;
		default:
			return;
		}
		mAdapter.configureTreeHeader(mHeaderView, group, child, alpha);
		// The adapter may have changed texts, so the header is measured and placed again.
		measureHeader();
		mHeaderView.layout(0, y, mHeaderWidth, y + mHeaderHeight);
		mHeaderVisible = true;
	}
}
