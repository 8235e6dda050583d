package com.mx.torvazo.group;
// SKELETON: behaviour comes with its owner's issue

import android.content.Context;
import android.widget.ImageView;

public class ImageAsy {

	public ImageAsy(Context context, int defaultResId) {
	}

	public void showImage(String url, ImageView imageView) {
	}
}
