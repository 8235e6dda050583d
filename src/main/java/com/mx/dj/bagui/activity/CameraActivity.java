/*
 * Opens the system camera as soon as it starts, saves the bitmap it returns as a timestamped JPEG,
 * and finishes with that file's path. onCreate works out the save folder and launches the capture
 * once. onActivityResult does the saving, and every path through it ends in finish with RESULT_OK
 * or RESULT_CANCELED.
 */
package com.mx.dj.bagui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.mx.torvazo.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照
 * <p>
 * Takes a picture with the device's camera app and returns it as a file: RESULT_OK with the extra
 * "path". The picture (the camera's "data" bitmap) is saved as a JPEG in Tools.getExternDir()/&lt;id&gt;,
 * where id is the extra "id" (the composers send "friendcircle") or "ID" (SendPitcureActivity sends
 * the chat partner's jid). Cancelling the camera returns RESULT_CANCELED.
 */
public class CameraActivity extends Activity {

	private static final int REQUEST_CAPTURE = 1;

	private String mSaveDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "id" extra takes precedence; "ID" is read only when "id" is absent.
		String id = getIntent().getStringExtra("id");
		if (id == null) {
			id = getIntent().getStringExtra("ID");
		}
		mSaveDir = Tools.getExternDir() + "/" + id;
		// The capture is launched only on a first start. After recreation the camera is already
		// open and its result still reaches onActivityResult, while mSaveDir is rebuilt from the
		// intent each time.
		if (savedInstanceState == null) {
			try {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAPTURE) {
			return;
		}
		Bitmap photo = null;
		// Without an output URI, the capture intent returns only the small "data" bitmap. A
		// cancel, missing extras or a missing bitmap all end as RESULT_CANCELED.
		if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			photo = (Bitmap) data.getExtras().get("data");
		}
		if (photo == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		try {
			File dir = new File(mSaveDir);
			// If the folder cannot be made, opening the stream throws FileNotFoundException, which
			// the IOException handler below catches.
			dir.mkdirs();
			// The name has millisecond precision, so two shots taken in quick succession get
			// different files.
			File file = new File(dir, new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date())
					+ ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			try {
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			Intent result = new Intent();
			result.putExtra("path", file.getAbsolutePath());
			setResult(RESULT_OK, result);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
