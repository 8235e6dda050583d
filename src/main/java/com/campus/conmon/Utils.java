/*
 * Stateless static helpers for the campus classes. They cover JSON reads that turn absent keys
 * into "", null, false or 0 instead of throwing, the envelope timestamp, MD5 and Base64 text
 * conversions, the app version, and a size-limited bitmap decode.
 */
package com.campus.conmon;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {

	/** Current time as yyyyMMddHHmmss, the "TimeStamp" of the server envelope. */
	public static String GetTimeStamp() {
		// A new SimpleDateFormat per call, since one instance is not safe to share between
		// threads; the phone's default time zone applies.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String getMD5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder builder = new StringBuilder();
			for (byte b : bytes) {
				// Masking turns the signed byte into 0..255, so byte -1 prints "ff" rather than a
				// sign-extended "ffffffff".
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (Exception e) {
			// A null text also ends here, through the NullPointerException inside the try, and
			// gives "".
			return "";
		}
	}

	/** The value under key as text, or "" when it is absent or null. */
	public static String isNull(JSONObject jsonObject, String key) {
		// JSON null must be caught before optString, which would otherwise return the text "null".
		if (!jsonObject.has(key) || jsonObject.isNull(key)) {
			return "";
		}
		return jsonObject.optString(key, "");
	}

	/** The array under key, or null when there is none. */
	public static JSONArray getJsonArray(JSONObject jsonObject, String key) {
		return jsonObject.optJSONArray(key);
	}

	public static boolean getBoolean(JSONObject jsonObject, String key) {
		// Accepts JSON true/false or the strings "true"/"false" in any case; anything else,
		// including an absent key, gives false.
		return jsonObject.optBoolean(key, false);
	}

	public static int getInt(JSONObject jsonObject, String key) {
		// Numbers and numeric strings are converted, so 3.9 or "3.9" gives 3; an absent or
		// unparsable value gives 0.
		return jsonObject.optInt(key, 0);
	}

	public static String encryptBASE64(String text) {
		// NO_WRAP keeps the result on one line with no trailing newline, so it can sit inside a
		// JSON value as is.
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decryptBASE64(String text) {
		// DEFAULT decoding tolerates line breaks; input that is not Base64 throws
		// IllegalArgumentException to the caller.
		return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	/** The app's versionName, or "" when it cannot be read. */
	public static String getVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDataTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}

	/**
	 * Decodes the image file at path, scaled down by a power of two so that it is not much larger
	 * than width x height. Returns null when the file is not an image.
	 */
	public static Bitmap getImage(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads the dimensions into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample while one more halving would still cover the target. Example:
		// 4000x3000 for 1000x800 gives sample 2 (2000x1500), because at 4 the height 750 is below
		// 800.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		// The second decode must clear inJustDecodeBounds or it would again return no bitmap.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
