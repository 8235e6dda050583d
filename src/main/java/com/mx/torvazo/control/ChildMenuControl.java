/*
 * Sizes picture grid cells by a layout type. Types 1 to 4 use that many columns, each getting an
 * equal share of the screen width less Utils.dip2px(context, 20). All methods are static and read
 * the default display's pixel width on every call. setPicSize sizes the image itself, with a
 * height set by the type's ratio. setItemSize sizes the containing AbsListView cell and adds
 * Utils.dip2px(context, 40) of height for types 1 to 4.
 */
package com.mx.torvazo.control;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.mx.torvazo.utils.Utils;

public class ChildMenuControl {
	/**
	 * Height-to-width ratios: type 1 pictures are 16:9, type 2 pictures 4:3. Other types are
	 * square.
	 */
	private static double scale16to9 = 9.0 / 16;
	private static double scale4to3 = 0.75;

	/**
	 * Types 1 to 4 map to the same number of columns; any other type gets 3.
	 */
	public static int getNumColumns(int type) {
		if (type == 1) {
			return 1;
		} else if (type == 2) {
			return 2;
		} else if (type == 3) {
			return 3;
		} else if (type == 4) {
			return 4;
		}
		return 3;
	}

	public static void setPicSize(Context context, ImageView imageview, int type) {
		int width = getPicWidth(context, type);
		android.view.ViewGroup.LayoutParams params = imageview.getLayoutParams();
		params.width = width;
		double s;
		if (type == 1) {
			s = scale16to9;
		} else if (type == 2) {
			s = scale4to3;
		} else {
			s = 1;
		}
		// Example: a 1080 px screen and a 60 px margin give type 2 a width of 510 and a height of
		// (int)(510 * 0.75) = 382.
		params.height = (int) (width * s);
		imageview.setLayoutParams(params);
	}

	private static int getPicWidth(Context context, int type) {
		int screenWidth = getScreenWidth(context);
		int width;
		if (type == 1) {
			width = (screenWidth - Utils.dip2px(context, 20));
		} else if (type == 2) {
			width = (screenWidth - Utils.dip2px(context, 20)) / 2;
		} else if (type == 3) {
			width = (screenWidth - Utils.dip2px(context, 20)) / 3;
		} else if (type == 4) {
			width = (screenWidth - Utils.dip2px(context, 20)) / 4;
		} else {
			// Any other type gets a sixth of the width and a square height.
			width = (screenWidth - Utils.dip2px(context, 20)) / 6;
		}

		return width;
	}

	public static void setItemSize(Context context, View item, int type) {
		int screenWidth = getScreenWidth(context);
		int gWidth;
		int gHeight;
		if (type == 1) {
			gWidth = (screenWidth - Utils.dip2px(context, 20));
			gHeight = (int) (gWidth * scale16to9 + Utils.dip2px(context, 40));
		} else if (type == 2) {
			gWidth = (screenWidth - Utils.dip2px(context, 20)) / 2;
			gHeight = (int) (gWidth * scale4to3 + Utils.dip2px(context, 40));
		} else if (type == 3) {
			gWidth = (screenWidth - Utils.dip2px(context, 20)) / 3;
			gHeight = gWidth + Utils.dip2px(context, 40);
		} else if (type == 4) {
			gWidth = (screenWidth - Utils.dip2px(context, 20)) / 4;
			gHeight = gWidth + Utils.dip2px(context, 40);
		} else {
			// Any other type gets a square cell a third of the width wide, with no extra height.
			gWidth = (screenWidth - Utils.dip2px(context, 20)) / 3;
			gHeight = gWidth;
		}
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(gWidth, gHeight);
		item.setLayoutParams(param);
	}

	/**
	 * Width in pixels of the default display, read from WindowManager metrics.
	 */
	private static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}
}
