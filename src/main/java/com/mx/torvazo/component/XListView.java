/*
 * Drives both gestures from onTouchEvent: moves resize the header content's height or the footer
 * content's bottom margin, and the up or cancel step decides from those sizes whether to call the
 * listener. The header and footer are added in the constructor, before any adapter can be set.
 * mPullLoading guards onLoadMore, so stopLoadMore must be called after each load before another
 * can start.
 */
package com.mx.torvazo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mx.dj.bagui.R;

/**
 * ListView with a pull-down header (position 0, always present, zero height while idle) and a
 * "load more" footer.
 * <ul>
 * <li>Pull refresh (setPullRefreshEnable): at the top, pulling down opens the header; releasing
 * once it is fully out calls {@link IXListViewListener#onRefresh()} and closes it.</li>
 * <li>Load more (setPullLoadEnable): the footer shows "查看更多". Tapping it, or pulling up at the
 * end of the list past the footer's height, switches it to "正在加载…" and calls
 * {@link IXListViewListener#onLoadMore()}; {@link #stopLoadMore()} puts it back. While disabled
 * the footer is empty.</li>
 * </ul>
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Pulled content moves slower than the finger (distance / 1.8). */
	private static final float RESISTANCE = 1.8f;

	private IXListViewListener mListener;

	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	/**
	 * Header height at which a release counts as a refresh.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;

	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private int mFooterPullHeight;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	/**
	 * -1 marks no known last position; a move without a prior down then starts from its own Y,
	 * giving a delta of 0.
	 */
	private float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
		setHeaderVisibleHeight(0);
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progress);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint);
		mFooterPullHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_footer_height);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		// Load more starts disabled, so the footer shows nothing until setPullLoadEnable(true).
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling or disabling drops any running load state; a later stopLoadMore from that
			// load then does nothing.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(false, false);
		} else {
			mPullLoading = false;
			mFooterContent.setVisibility(View.GONE);
			setFooterPullHeight(0);
		}
	}

	/** Ends a running load: the footer shows "查看更多" again. */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(false, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (headerVisibleHeight() > 0 || deltaY > 0) && atTop()) {
				// A 36 px downward move adds 36 / 1.8 = 20 px; negative sizes clamp to 0 in
				// setHeaderVisibleHeight.
				setHeaderVisibleHeight((int) (headerVisibleHeight() + deltaY / RESISTANCE));
				mHeaderHint.setText(headerVisibleHeight() >= mHeaderHeight
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				// Pinning the list to position 0 and consuming the event stops the list from
				// scrolling while the header is being pulled.
				setSelection(0);
				return true;
			}
			if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (footerPullHeight() > 0 || deltaY < 0)) {
				// Pulling up gives a negative deltaY, so subtracting it grows the margin: −18 px
				// adds 10 px. The event is not consumed, so the list still scrolls.
				setFooterPullHeight((int) (footerPullHeight() - deltaY / RESISTANCE));
				setFooterState(footerPullHeight() >= mFooterPullHeight, false);
			}
			break;
		// Up, cancel and any other action end the gesture, including secondary pointer actions.
		default:
			mLastY = -1;
			if (headerVisibleHeight() > 0) {
				// A refresh only fires when the header was fully out at release; a shorter pull
				// just snaps back.
				boolean refresh = mEnablePullRefresh && headerVisibleHeight() >= mHeaderHeight;
				setHeaderVisibleHeight(0);
				mHeaderHint.setText(R.string.xlistview_header_hint_normal);
				if (refresh && mListener != null) {
					mListener.onRefresh();
				}
			}
			if (footerPullHeight() > 0) {
				boolean load = footerPullHeight() >= mFooterPullHeight;
				setFooterPullHeight(0);
				if (load) {
					startLoadMore();
				} else if (!mPullLoading) {
					setFooterState(false, false);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean atTop() {
		View first = getChildAt(0);
		// An empty list counts as at the top; otherwise the first child's top must not be above
		// the top padding.
		return first == null || first.getTop() >= getPaddingTop();
	}

	private void startLoadMore() {
		// Ignores taps and pulls while disabled or while a load runs, so onLoadMore is never
		// called twice without stopLoadMore or setPullLoadEnable in between.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(false, true);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setFooterState(boolean ready, boolean loading) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		if (loading) {
			mFooterHint.setText(R.string.xlistview_footer_loading);
		} else if (ready) {
			mFooterHint.setText(R.string.xlistview_footer_hint_ready);
		} else {
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	private int headerVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
	}

	/** Extra space below the footer while the list is pulled up. */
	private int footerPullHeight() {
		// The cast needs the footer content's layout params to be LinearLayout params, which holds
		// when its parent in xlistview_footer is a LinearLayout.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterPullHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = height;
		mFooterContent.setLayoutParams(lp);
	}
}
