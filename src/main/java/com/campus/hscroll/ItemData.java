/*
 * Holder for one photo of the picker grid; only the thumbnail has a setter, while imgPath and
 * check have getters only and keep their defaults, null and false, within this class.
 */
package com.campus.hscroll;

import android.graphics.Bitmap;

/** A photo of the picker grid (ImageAdapter): its file, its decoded thumbnail, and whether it is ticked. */
public class ItemData {

	private String imgPath;
	private Bitmap bitmap;
	private boolean check;

	public String getImgPath() {
		return imgPath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isCheck() {
		return check;
	}
}
