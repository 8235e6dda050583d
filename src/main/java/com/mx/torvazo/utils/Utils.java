package com.mx.torvazo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class Utils {

	/** dp to pixels for this screen. */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** The picture in bytes, or null when there are none or they do not decode. */
	public static Bitmap Bytes2Bimap(byte[] b) {
		if (b == null || b.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/** Same as PreferencesUtils.isNull: the value as text, "" when missing or JSON null. */
	public static String isNull(JSONObject jsonObject, String key) {
		return PreferencesUtils.isNull(jsonObject, key);
	}

	/**
	 * How long ago created was, seen from now (both in ms, now being the server's time):
	 * 刚刚 / N分钟前 / N小时前 / N天前, and the date for anything older than 30 days.
	 */
	public static String getInterval(long created, long now) {
		long diff = now - created;
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		long minutes = diff / (60 * 1000L);
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		long hours = minutes / 60;
		if (hours < 24) {
			return hours + "小时前";
		}
		long days = hours / 24;
		if (days <= 30) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(created));
	}

	/** bitmap scaled by scale in both directions. */
	public static Bitmap scalePic(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** The picture at path decoded at a reduced size not much bigger than width x height; null if it cannot be read. */
	public static Bitmap getImage(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Lays the picture grid out with numColumns columns of itemWidth pixels: the grid gets
	 * exactly the width of the columns it fills (fewer pictures than columns make it narrower).
	 * flag tells a post ("1") from a reply ("2"); both use the same layout.
	 */
	public static void updateGridViewLayoutParams(GridView gridView, int numColumns, int itemWidth, String flag) {
		ListAdapter adapter = gridView.getAdapter();
		int count = adapter == null ? numColumns : adapter.getCount();
		int columns = Math.max(1, Math.min(count, numColumns));
		int spacing = gridView.getHorizontalSpacing();
		gridView.setNumColumns(columns);
		gridView.setColumnWidth(itemWidth);
		gridView.setStretchMode(GridView.NO_STRETCH);
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		int width = columns * itemWidth + (columns - 1) * spacing
				+ gridView.getPaddingLeft() + gridView.getPaddingRight();
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			params.width = width;
		}
		gridView.setLayoutParams(params);
	}

	/** True when the database has a table of that name. */
	public static boolean tabbleIsExist(SQLiteDatabase db, String tableName) {
		if (db == null || tableName == null) {
			return false;
		}
		boolean result = false;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?",
					new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				result = cursor.getInt(0) > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/** True when the table exists and has a column of that name. */
	public static boolean checkColumnExists(SQLiteDatabase db, String tableName, String colName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("PRAGMA table_info(\"" + tableName.replace("\"", "\"\"") + "\")", null);
			int nameIndex = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				if (colName.equalsIgnoreCase(cursor.getString(nameIndex))) {
					result = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
}
