/*
 * Small stand-in for PhotoView 2's OnPhotoTapListener, written for this project (PhotoView is served by no
 * registry the build uses). x and y are the tap position as fractions (0..1) of the shown photo.
 */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
	void onPhotoTap(ImageView view, float x, float y);
}
