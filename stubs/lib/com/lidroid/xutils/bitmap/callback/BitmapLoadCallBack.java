/*
 * Small stand-in for xUtils 2's BitmapLoadCallBack, written for this project (xUtils is served by no
 * registry). BitmapUtils calls it on the main thread; the callback itself puts the image in the view.
 */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
			BitmapLoadFrom from);

	/** drawable is the configured failure image; the stand-in has none, so it is null. */
	public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
