/*
 * Small stand-in for xUtils 2's BitmapDisplayConfig, written for this project (xUtils is served by no
 * registry). The app only receives it in BitmapLoadCallBack.onLoadCompleted; it holds no settings here.
 */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
