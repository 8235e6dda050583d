/*
 * A vertical LinearLayout whose child at index 0 is a header inflated with zero height; the
 * children from the layout follow it. Touch handling is a small state machine. Interception
 * accepts a downward drag past the touch slop that starts with the content at its top.
 * onTouchEvent then sizes the header from the finger distance and switches between the pull and
 * release texts. Lifting the finger in the release state moves to refreshing and calls the
 * listener. setState only rewrites the header views when the state actually changes.
 */
package com.mx.torvazo.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mx.dj.bagui.R;

import java.util.Date;

/**
 * Pull-to-refresh container. It wraps the list declared inside it in the layout (a ListView,
 * ExpandableListView or any other view) and adds a header above it. When the content is at its
 * top, pulling down shows the header; releasing after the header is fully out starts a refresh:
 * the header stays with a spinner and {@link RefreshListener#onRefresh(RTPullListView)} is called.
 * {@link #finishRefresh()} hides the header again. While a refresh runs, no new one starts.
 */
public class RTPullListView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(RTPullListView view);
	}

	/**
	 * Header states; setState maps each one to a spinner visibility and a tip text.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	/** The header follows the finger at half its speed. */
	private static final float RESISTANCE = 2f;

	private View mHeader;
	private ProgressBar mProgress;
	private TextView mTips;
	private TextView mTime;
	/**
	 * Full header height. It is also the pull distance, after RESISTANCE, needed to reach the
	 * release state.
	 */
	private int mHeaderHeight;
	private int mTouchSlop;

	private int mState = STATE_DONE;
	/**
	 * True from the move that passes canStartPull until up, cancel or finishRefresh. While it is
	 * true, interception returns true and moves resize the header.
	 */
	private boolean mDragging;
	/**
	 * Where the gesture went down; the touch slop is measured from here.
	 */
	private float mDownY;
	/**
	 * Where the pull was accepted. The header height is measured from here, so it starts at zero
	 * instead of jumping by the slop.
	 */
	private float mDragStartY;
	private RefreshListener mRefreshListener;

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.rtpulllistview_header_height);
		mHeader = LayoutInflater.from(context).inflate(R.layout.rtpulllistview_header, this, false);
		mProgress = (ProgressBar) mHeader.findViewById(R.id.rtpulllistview_progress);
		mTips = (TextView) mHeader.findViewById(R.id.rtpulllistview_tips);
		mTime = (TextView) mHeader.findViewById(R.id.rtpulllistview_time);
		// Added at index 0 from the constructor, before the inflater adds the children from the
		// layout, so it sits above them; height 0 keeps it hidden.
		addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setRefreshListener(RefreshListener listener) {
		this.mRefreshListener = listener;
	}

	/** Ends the running refresh (if any) and hides the header. */
	public void finishRefresh() {
		if (mState == STATE_REFRESHING) {
			// The time is stamped only when a refresh actually ran; a cancelled pull leaves the
			// old text.
			mTime.setText(getResources().getString(R.string.rtpulllistview_updated,
					DateFormat.format("MM-dd HH:mm", new Date())));
			mTime.setVisibility(View.VISIBLE);
		}
		mDragging = false;
		setState(STATE_DONE);
		setHeaderHeight(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once canStartPull holds, returning true takes the rest of the gesture away from the
			// child, which receives a cancel.
			if (!mDragging && canStartPull(ev.getY())) {
				startDrag(ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Nothing under the finger took the touch (e.g. an empty page): keep the gesture so
			// that a pull started there works too.
			mDownY = ev.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				if (canStartPull(ev.getY())) {
					startDrag(ev.getY());
				} else {
					// The touch is kept, but nothing moves until the drag passes the slop with the
					// content at its top.
					return true;
				}
			}
			// Half the finger distance. With mHeaderHeight 60 px, a 130 px drag gives 65 and the
			// release state, while a 100 px drag gives 50 and stays in pull.
			float distance = (ev.getY() - mDragStartY) / RESISTANCE;
			// Dragging back above the start point clamps to zero instead of giving a negative
			// height.
			if (distance < 0) {
				distance = 0;
			}
			setHeaderHeight((int) distance);
			// Sliding back under the threshold before lifting returns to the pull state, so no
			// refresh starts.
			setState(distance >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				if (mState == STATE_RELEASE) {
					startRefresh();
				} else {
					setState(STATE_DONE);
					setHeaderHeight(0);
				}
			}
			return true;
		}
		return true;
	}

	private boolean canStartPull(float y) {
		// No pull starts during a refresh, before the finger has moved more than the slop
		// downward, or while the content can still scroll up.
		return mState != STATE_REFRESHING
				&& y - mDownY > mTouchSlop
				&& !contentCanScrollUp();
	}

	private void startDrag(float y) {
		mDragging = true;
		mDragStartY = y;
		setState(STATE_PULL);
	}

	private void startRefresh() {
		setState(STATE_REFRESHING);
		setHeaderHeight(mHeaderHeight);
		// The header stays open until finishRefresh is called; without a listener it stays in the
		// refreshing state.
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh(this);
		}
	}

	/** True when the wrapped content is not at its top, so a downward move scrolls it instead. */
	private boolean contentCanScrollUp() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == mHeader || child.getVisibility() != View.VISIBLE) {
				continue;
			}
			AbsListView list = findList(child);
			if (list != null) {
				// An empty list counts as being at its top.
				if (list.getChildCount() == 0) {
					return false;
				}
				// The list is at its top only when position 0 is first and its top edge has not
				// scrolled above the list's top padding.
				return list.getFirstVisiblePosition() > 0
						|| list.getChildAt(0).getTop() < list.getPaddingTop();
			}
			// Children without a list use the framework check; -1 asks whether the view can scroll
			// towards its top.
			if (child.canScrollVertically(-1)) {
				return true;
			}
		}
		return false;
	}

	/** The first visible list in this view's subtree, or null. */
	private AbsListView findList(View view) {
		// Depth-first search that skips hidden subtrees, so a hidden list does not block the pull.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof AbsListView) {
			return (AbsListView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				AbsListView found = findList(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		// Layout params are set only when the height changes, so repeated moves to the same height
		// request no new layout.
		if (lp.height != height) {
			lp.height = height;
			mHeader.setLayoutParams(lp);
		}
	}

	private void setState(int state) {
		// Repeated moves in the same state therefore do not reset the tip text.
		if (mState == state) {
			return;
		}
		mState = state;
		switch (state) {
		case STATE_PULL:
			mProgress.setVisibility(View.GONE);
			mTips.setText(R.string.rtpulllistview_pull);
			break;
		case STATE_RELEASE:
			mProgress.setVisibility(View.GONE);
			mTips.setText(R.string.rtpulllistview_release);
			break;
		case STATE_REFRESHING:
			mProgress.setVisibility(View.VISIBLE);
			mTips.setText(R.string.rtpulllistview_refreshing);
			break;
		default:
			mProgress.setVisibility(View.GONE);
			mTips.setText(R.string.rtpulllistview_pull);
			break;
		}
	}
}
