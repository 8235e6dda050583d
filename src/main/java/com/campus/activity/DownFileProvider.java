/*
 * Serves files from one external download folder to other apps by name: getUri turns a File into a
 * content URI built from its name alone, fileOf maps such a URI back to a file in that folder, and
 * openFile hands out a read-only descriptor for it. getType guesses the MIME type from the name's
 * extension, and the provider writes nothing and answers no queries.
 */
package com.campus.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the files WebviewActivity and UpdateManager downloaded (/PICCDJ/file on external storage) to the app that opens them,
 * as content:// URIs read with the permission the intent grants (a file:// URI in an intent fails from API 24).
 */
public class DownFileProvider extends ContentProvider {

	public static final String AUTHORITY = "com.mx.dj.bagui.downfile";

	private static File dir() {
		// Rebuilt on each call, so it follows the current external storage root; getUri and fileOf
		// both rely on this single folder.
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PICCDJ/file");
	}

	/** content://com.mx.dj.bagui.downfile/<name> for a file of the download folder. */
	public static Uri getUri(File file) {
		// Only the name is kept, so for a file outside the download folder fileOf later looks up a
		// file of that name inside the folder instead.
		return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(file.getName()).build();
	}

	private static File fileOf(Uri uri) throws FileNotFoundException {
		// A URI with no path segment becomes the folder itself, which isFile rejects, so the call
		// ends in FileNotFoundException.
		File f = new File(dir(), uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment());
		if (!f.isFile()) {
			throw new FileNotFoundException(uri.toString());
		}
		return f;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The requested mode is ignored; a request to write also gets a read-only descriptor.
		return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		String name = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment();
		// The extension is lowercased before the lookup, e.g. "Report.PDF" gives "pdf" and then
		// application/pdf; a name with no or an unknown extension falls back to
		// application/octet-stream.
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				MimeTypeMap.getFileExtensionFromUrl(name).toLowerCase());
		return type == null ? "application/octet-stream" : type;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read only");
	}
}
