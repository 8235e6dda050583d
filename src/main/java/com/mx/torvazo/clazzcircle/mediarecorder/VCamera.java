/*
 * Holds the video cache directory in a static field; setVideoCachePath must come before
 * initialize, which creates that directory and its parents, or does nothing when none is set.
 */
package com.mx.torvazo.clazzcircle.mediarecorder;

import android.content.Context;

import java.io.File;

/** Entry points of the class-circle video recorder that the application sets up at start. */
public class VCamera {

	private static String sVideoCachePath;

	public static void setVideoCachePath(String path) {
		sVideoCachePath = path;
	}

	public static void initialize(Context context) {
		if (sVideoCachePath != null) {
			new File(sVideoCachePath).mkdirs();
		}
	}
}
