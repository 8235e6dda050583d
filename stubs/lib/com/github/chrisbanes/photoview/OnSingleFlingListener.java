/*
 * Small stand-in for PhotoView 2's OnSingleFlingListener, written for this project (PhotoView is served by
 * no registry the build uses). Returning true means the fling was handled.
 */
package com.github.chrisbanes.photoview;

import android.view.MotionEvent;

public interface OnSingleFlingListener {
	boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
