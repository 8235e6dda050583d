/*
 * Wraps the global image loader with one set of display options built per instance. The given
 * default resource shows while loading, for an empty address and on failure, with memory and disc
 * caching.
 */
package com.mx.torvazo.group;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows a (head) image from its address in an ImageView; the default picture stands while it
 * loads, when there is no address and when it cannot be loaded.
 */
public class ImageAsy {

	private DisplayImageOptions mOptions;

	public ImageAsy(Context context, int defaultResId) {
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	public void showImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, mOptions);
	}
}
