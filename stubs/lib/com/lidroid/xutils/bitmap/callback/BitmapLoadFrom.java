/*
 * Small stand-in for xUtils 2's BitmapLoadFrom, written for this project (xUtils is served by no registry).
 * The stand-in BitmapUtils keeps no cache, so every image comes from its URI.
 */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	URI
}
