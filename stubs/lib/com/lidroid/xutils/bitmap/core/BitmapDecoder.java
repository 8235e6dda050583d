/*
 * Small stand-in for xUtils 2's BitmapDecoder, written for this project (xUtils is served by no registry).
 * decodeFile returns null when the file is missing or is no image.
 */
package com.lidroid.xutils.bitmap.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {

	public static Bitmap decodeFile(String filePath) {
		return BitmapFactory.decodeFile(filePath);
	}
}
