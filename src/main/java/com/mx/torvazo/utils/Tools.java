package com.mx.torvazo.utils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.campus.conmon.Constants;
import com.mx.torvazo.StudyApplication;

public class Tools {

	/** Folder of the app's own files on external storage (chat pictures and recordings go below it, per jid). */
	public static String getExternDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/dj_bagui";
	}

	/** True when a file (or folder) exists at path; false for a null path. */
	public static boolean fileIsExists(String path) {
		try {
			return new File(path).exists();
		} catch (Exception e) {
			return false;
		}
	}

	/** Deletes the file at path; true when it is gone. */
	public static boolean deleteFile(String path) {
		try {
			File file = new File(path);
			return file.exists() && file.delete();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The flat key/value pairs of a JSON object text. Never null: bad or empty JSON gives an
	 * empty map. JSON null values are left out; object and array values are kept as JSON text.
	 */
	public static Map<String, String> getMapForJson(String json) {
		Map<String, String> map = new HashMap<String, String>();
		if (json == null) {
			return map;
		}
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if (!object.isNull(key)) {
					map.put(key, String.valueOf(object.opt(key)));
				}
			}
		} catch (JSONException e) {
			// not a JSON object: no pairs
		}
		return map;
	}

	/**
	 * True when url points at one of the app's own servers (the hosts in Constants and
	 * StudyApplication, and the portal/resource hosts the app's pages and resources come from).
	 * Only such pages get the app's extra parameters and file handling in WebviewActivity.
	 */
	public static boolean isOurWeb(String url) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url.trim()).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase();
		String[] ours = { Constants.HOST, Uri.parse(StudyApplication.HTTP_HOST).getHost(),
				Uri.parse(StudyApplication.HTTP_HOST_BS).getHost(), Uri.parse(StudyApplication.testUrl).getHost(),
				"app.example", "app.portal.example", "collect-host.example" };
		for (String our : ours) {
			if (host.equals(our)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Decodes the picture at path scaled down so that it fits inside width x height
	 * (either orientation: the long side is fitted to the larger bound). Null when it cannot be decoded.
	 */
	public static Bitmap getCompressBitmap(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int srcW = opts.outWidth;
		int srcH = opts.outHeight;
		if (srcW <= 0 || srcH <= 0) {
			return null;
		}
		int maxLong = Math.max(width, height);
		int maxShort = Math.min(width, height);
		int srcLong = Math.max(srcW, srcH);
		int srcShort = Math.min(srcW, srcH);
		float ratio = Math.min((float) maxLong / srcLong, (float) maxShort / srcShort);

		int sample = 1;
		while (ratio < 1 && (srcLong / (sample * 2)) >= srcLong * ratio) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null || ratio >= 1) {
			return bitmap;
		}
		int dstW = Math.max(1, Math.round(srcW * ratio));
		int dstH = Math.max(1, Math.round(srcH * ratio));
		if (bitmap.getWidth() == dstW && bitmap.getHeight() == dstH) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dstW, dstH, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
