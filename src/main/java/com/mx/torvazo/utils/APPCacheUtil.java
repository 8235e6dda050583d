package com.mx.torvazo.utils;

import java.io.File;
import java.math.BigDecimal;

import android.content.Context;
import android.os.Environment;

/**
 * Size and clearing of the app's cache folders: the internal cache dir and, when external
 * storage is mounted, the external cache dir (image loader and web view caches live there).
 */
public class APPCacheUtil {

	/** Total size of the cache folders as "<number><unit letter>", e.g. "0.00K", "12.34M", "1.20G". */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	/** Deletes everything inside the cache folders (the folders themselves stay). */
	public static void clearAllCache(Context context) {
		deleteChildren(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteChildren(context.getExternalCacheDir());
		}
	}

	private static long getFolderSize(File file) throws Exception {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] list = file.listFiles();
		if (list != null) {
			for (File f : list) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	private static void deleteChildren(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] list = dir.listFiles();
		if (list == null) {
			return;
		}
		for (File f : list) {
			deleteAll(f);
		}
	}

	private static void deleteAll(File file) {
		if (file.isDirectory()) {
			File[] list = file.listFiles();
			if (list != null) {
				for (File f : list) {
					deleteAll(f);
				}
			}
		}
		file.delete();
	}

	private static String getFormatSize(long bytes) {
		String[] units = { "K", "M", "G", "T" };
		double value = bytes / 1024.0;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
	}
}
