package com.mx.torvazo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class ImageTools {

	/** kind 0: a head picture, cut to a centred square first (a large radius then makes it round). */
	public static final int KIND_HEAD = 0;

	/**
	 * A copy of bitmap with its corners rounded by radius pixels. For kind 0 the picture is
	 * first cut to a centred square, for any other kind it keeps its width and height.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int radius, int kind) {
		if (bitmap == null) {
			return null;
		}
		int srcW = bitmap.getWidth();
		int srcH = bitmap.getHeight();
		int left = 0;
		int top = 0;
		int w = srcW;
		int h = srcH;
		if (kind == KIND_HEAD) {
			int side = Math.min(srcW, srcH);
			left = (srcW - side) / 2;
			top = (srcH - side) / 2;
			w = side;
			h = side;
		}
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		if (left != 0 || top != 0) {
			android.graphics.Matrix m = new android.graphics.Matrix();
			m.setTranslate(-left, -top);
			shader.setLocalMatrix(m);
		}
		paint.setShader(shader);
		float r = Math.min(radius, Math.min(w, h) / 2f);
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		return output;
	}
}
