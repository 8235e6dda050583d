/*
 * Records a finger gesture on a 3x3 dot grid as the ordered list of dot indices it crossed, and
 * draws it. onTouchEvent passes every down, move and up position to addCell. addCell hit-tests
 * through cellAt, which uses the same centerX/centerY geometry that onDraw draws with, so what is
 * touched and what is drawn always line up. mPattern, mWrong and the last finger position are
 * shared by the touch path and onDraw, and every change calls invalidate. A down event starts from
 * an empty grid, and the up event hands a copy of the list to the listener.
 */
package com.campus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 grid of dots on which a gesture pattern is drawn. Cells are numbered 0..8 row by row; a
 * finger that passes near a dot adds it once. When the finger lifts, the listener gets the cells in
 * the order they were touched.
 */
public class LockPatternView extends View {

	public interface OnPatternListener {
		void onPatternDetected(List<Integer> pattern);
	}

	private final List<Integer> mPattern = new ArrayList<Integer>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener mListener;
	private boolean mWrong = false;
	/**
	 * A value of -1 in mTouchX means no finger is down. onDraw tests only mTouchX, so mTouchY is
	 * never reset.
	 */
	private float mTouchX = -1;
	private float mTouchY = -1;

	public LockPatternView(Context context) {
		super(context);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	/** Empties the grid and drops the "wrong" colouring. */
	public void clearPattern() {
		mPattern.clear();
		mWrong = false;
		mTouchX = -1;
		invalidate();
	}

	/** Shows the pattern now drawn in the "wrong" colour until the next touch. */
	public void setWrong() {
		mWrong = true;
		invalidate();
	}

	private float cellSize() {
		// The grid is a square on the smaller side. For example, a 300x450 view gives 100 px
		// cells, and centerY splits the spare 150 px of height evenly above and below.
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int cell) {
		// cell % 3 is the column. In a 300x450 view, cell 5 is in column 2, so x = 0 + 2.5 * 100 =
		// 250.
		return (getWidth() - cellSize() * 3) / 2 + (cell % 3 + 0.5f) * cellSize();
	}

	private float centerY(int cell) {
		// cell / 3 is the row. Cell 5 is in row 1, so y = (450 - 300) / 2 + 1.5 * 100 = 225.
		return (getHeight() - cellSize() * 3) / 2 + (cell / 3 + 0.5f) * cellSize();
	}

	/** The cell whose dot lies under (x, y), or -1. */
	private int cellAt(float x, float y) {
		// The hit radius is 0.35 of a cell, a little larger than the 0.3 ring onDraw paints. Two
		// radii add up to 0.7 of a cell, which is less than the 1 cell between centres, so at most
		// one dot matches any point.
		float radius = cellSize() * 0.35f;
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX(i);
			float dy = y - centerY(i);
			if (dx * dx + dy * dy <= radius * radius) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture drops the old dots and also the wrong colouring left by setWrong.
			clearPattern();
			addCell(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			addCell(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_UP:
			// The lift point itself can still land on a dot. Resetting mTouchX afterwards removes
			// the line that trails to the finger.
			addCell(event.getX(), event.getY());
			mTouchX = -1;
			invalidate();
			// A gesture that touched no dot is not reported. The listener gets a copy, so the next
			// clearPattern does not empty the list it holds.
			if (!mPattern.isEmpty() && mListener != null) {
				mListener.onPatternDetected(new ArrayList<Integer>(mPattern));
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void addCell(float x, float y) {
		mTouchX = x;
		mTouchY = y;
		int cell = cellAt(x, y);
		// Revisiting a dot adds nothing, so each index appears at most once and the list never
		// holds more than 9 entries.
		if (cell >= 0 && !mPattern.contains(cell)) {
			mPattern.add(cell);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int color = mWrong ? Color.rgb(0xE5, 0x39, 0x35) : Color.rgb(0x1E, 0x88, 0xE5);
		float size = cellSize();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(size * 0.04f);
		for (int i = 0; i < 9; i++) {
			// All nine rings are drawn each time: touched ones in the pattern colour, the rest
			// grey.
			mPaint.setColor(mPattern.contains(i) ? color : Color.rgb(0x99, 0x99, 0x99));
			canvas.drawCircle(centerX(i), centerY(i), size * 0.3f, mPaint);
		}
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(color);
		for (int cell : mPattern) {
			canvas.drawCircle(centerX(cell), centerY(cell), size * 0.1f, mPaint);
		}
		mPaint.setStrokeWidth(size * 0.06f);
		// Segments join consecutive entries in touch order. For example, [0, 4, 8] draws 0 to 4,
		// then 4 to 8.
		for (int i = 1; i < mPattern.size(); i++) {
			canvas.drawLine(centerX(mPattern.get(i - 1)), centerY(mPattern.get(i - 1)),
					centerX(mPattern.get(i)), centerY(mPattern.get(i)), mPaint);
		}
		// The live segment runs from the last touched dot to the finger. It appears only while a
		// finger is down and at least one dot has been touched.
		if (!mPattern.isEmpty() && mTouchX >= 0) {
			int last = mPattern.get(mPattern.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), mTouchX, mTouchY, mPaint);
		}
	}
}
