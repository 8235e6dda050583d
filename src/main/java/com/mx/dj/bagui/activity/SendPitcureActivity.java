/*
 * Picks a picture from the gallery (type 0) or from CameraActivity (any other type). It saves a
 * compressed JPEG copy under a directory named after the recipient id and previews it.
 * onActivityResult sets mPitcurePath, and btnSend reads it. With methods "send", btnSend builds a
 * StudyMessage and hands it to an async sender; otherwise it posts the path on EventBus. A camera
 * original is deleted when the activity is destroyed.
 */
package com.mx.dj.bagui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.pattern.UnlockGesturePasswordActivity;
import com.lidroid.xutils.BitmapUtils;
import com.mx.torvazo.Interceptor.IPitcureSelEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.asynctask.SendMessageAsynEx;
import com.mx.torvazo.asynctask.SendNotifyMessageAsyn;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.Tools;
import com.mx.dj.bagui.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class SendPitcureActivity extends Activity implements View.OnClickListener
{
	private TextView mTitleTextView;// title
	private ImageView mShowImage;

	/**
	 * Only the camera branch sets this, so onDestroy deletes camera originals but never gallery
	 * files.
	 */
	private String mScrPitcurePath;
	/**
	 * Path of the compressed copy; null or empty means there is nothing to send.
	 */
	private String mPitcurePath;
	private String saveDir;
	private String mJid;
	private String mName;
	private String mHeadUrl;
	/**
	 * Last compressed bitmap, kept so destoryImage can recycle it.
	 */
	private Bitmap photo;
	/**
	 * The "methods" extra must be present, since it is compared with equals without a null check.
	 */
	private String mMethods;
	

	private int mType;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_send_pitcure);
		mJid = getIntent().getStringExtra("ID");
		mName = getIntent().getStringExtra("name");
		mHeadUrl = getIntent().getStringExtra("headUrl");
		mMethods = getIntent().getStringExtra("methods");
		findViewById(R.id.back).setOnClickListener(this);
		Button sendButton=(Button)findViewById(R.id.send);
		sendButton.setOnClickListener(this);
		if (mMethods.equals("send"))
		{
			sendButton.setText("发送");
		}else {
			sendButton.setText("添加");
		}
		mTitleTextView = (TextView) findViewById(R.id.title);
		mShowImage = (ImageView) findViewById(R.id.image_view);
		// The title is chosen in this order: roster nickname, the name extra, the title extra,
		// then the raw id.
		StudyRouster rouster = DBManager.Instance(this).getRousterDb()
				.queryByJid("", mJid);
		if (rouster != null)
			mTitleTextView.setText(rouster.getNickName());
		else if (mName != null && !"".equals(mName))
			mTitleTextView.setText(mName);
		else if (getIntent().getStringExtra("title") != null)
			mTitleTextView.setText(getIntent().getStringExtra("title"));
		else
			mTitleTextView.setText(mJid);
		// Closes before any picker starts when external storage is not mounted.
		if (!creatImagePath())
		{
			this.finish();
			return;
		}
		mType = getIntent().getIntExtra("type", 0);
		// type 0 从相册选择，否则拍照
		if (mType == 0)
		{
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
			intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			// Request code 2 is the gallery, and 1 below is the camera.
			startActivityForResult(intentFromGallery, 2);
		} else
		{
			destoryImage();
			Intent intent = new Intent();
			intent.setClass(this, CameraActivity.class);
			intent.putExtra("ID", mJid);
			startActivityForResult(intent, 1);
		}
	}

	// 从其他Activity重新获取焦点时恢复解锁页面判断条件
	@Override
	protected void onResume()
	{
		super.onResume();
		// Set on every resume, including returns from the picker and camera.
		UnlockGesturePasswordActivity.isOnScreen = true;
	}

	/**
	 * Creates saveDir before checking the mount state, and returns whether storage is mounted.
	 */
	public boolean creatImagePath()
	{
		saveDir = Tools.getExternDir()
				+ "/" + mJid;
		File savepath = new File(saveDir);
		if (!savepath.exists())
		{
			savepath.mkdirs();
		}
		boolean flag = false;
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED))
		{
			Toast.makeText(this, "sdcard无效或没有插入!", Toast.LENGTH_SHORT)
					.show();
		} else
		{
			flag = true;
		}
		return flag;
	}

	// 压缩图片并保存到saveDir，失败时返回空字符串
	public String saveCompressBitmp(String putImage)
	{
		// Stays empty on any IO failure, and callers treat empty as having no picture.
		String apFileName = "";
		DateFormat formatter = new DateFormat();
		// File name is a 14-digit timestamp to the second plus ".jpg".
		String str = formatter.format("yyyyMMddHHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
		File file = new File(saveDir, str);
		try
		{
			file.createNewFile();
			FileOutputStream foss = new FileOutputStream(file);
			try
			{
				photo = Tools.getCompressBitmap(putImage, 800,
						480);
				// JPEG quality 50; the finally block closes the stream even if compression throws.
				photo.compress(Bitmap.CompressFormat.JPEG, 50, foss);
				foss.flush();
			} finally
			{
				foss.close();
			}
		} catch (FileNotFoundException e)
		{
			return apFileName;
		} catch (IOException e)
		{
			return apFileName;
		}
		apFileName = file.getAbsolutePath();
		return apFileName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel from either picker closes the screen, so nothing is left to send.
		if (resultCode == RESULT_CANCELED)
		{
			this.finish();
		} else if (requestCode == 1 && resultCode == RESULT_OK)
		{
			mScrPitcurePath = data.getStringExtra("path");
			if (mScrPitcurePath != null && mScrPitcurePath.length() > 0)
			{
				mPitcurePath =saveCompressBitmp(mScrPitcurePath);
				BitmapUtils bitU = new BitmapUtils(this);
				bitU.display(mShowImage, mPitcurePath);
			} else
			{
				this.finish();
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK && data != null)
		{
			Uri selectedImage = null;
			selectedImage = data.getData();
			// Asks the content provider for the file path of the picked image. If no path comes
			// back, the URI's own path is used instead.
			String[] filePathColumn =
			{ MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver()
					.query(selectedImage, filePathColumn, null, null, null);
			String picturePath = "";
			boolean bFind = false;
			if (cursor != null)
			{
				cursor.moveToFirst();
				int columnIndex = 0;
				columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
				cursor.close();
				if (picturePath != null && picturePath.length() > 0)
				{
					bFind = true;
				}
			}
			if (!bFind)
			{
				Uri uri = data.getData();
				picturePath = uri.getPath();
			}

			if (picturePath == null || picturePath.length() == 0)
			{
				this.finish();
				return;
			}
			try
			{
				mPitcurePath = saveCompressBitmp(picturePath);
				BitmapUtils bitU = new BitmapUtils(this);
				bitU.display(mShowImage, mPitcurePath);
			} catch (Exception ex)
			{
				ex.getMessage();
			}
		}
	}

	/**
	 * Two decoding passes. The first reads only the bounds, and the sample size is height / (100 ×
	 * zoom), at least 1. For example, with a height of 1600 and zoom 2 the size is 8, so the image
	 * is decoded at one eighth. RGB_565 uses two bytes per pixel.
	 */
	private Bitmap getSmallBitmap(String filePath, double zoom)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = (int) (options.outHeight / (float) (100 * zoom));
		if (options.inSampleSize <= 1)
		{
			options.inSampleSize = 1;
		}
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inInputShareable = true;
		return BitmapFactory.decodeFile(filePath, options);
	}

	public void btnSend()
	{
		if (mPitcurePath == null || mPitcurePath.length() == 0)
		{
			Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mMethods.equals("send"))
		{
			// Without a connection only a message is shown and the screen stays open.
			if (!StudyApplication.mIsNetConnect)
				PreferencesUtils.showMsg(this, "网络错误");
			else
			{
		int messageType = getIntent().getIntExtra("messageType", 0);
		String login = PreferencesUtils.getSharePreStr(SendPitcureActivity.this,
				"account_username").trim();
				// Type 0 builds a level-3 notify message with the sender's head and nickname. Any
				// other type builds a level-2 chat message with the recipient's name and head.
				// Both use message type 2.
				if (messageType == 0)
				{
					StudyMessage m = new StudyMessage();
					m.setImgContent(mPitcurePath);
					m.setToName(getIntent().getStringExtra("title"));
					m.setFromJID(login);
					m.setToJid(mJid);
					m.setMessageType(2);
					m.setLevel(3);
					StudyRouster mStudyRouster = KernerHouse.instance()
							.getMyInfo(this);
					if (mStudyRouster != null)
					{
						m.setFromImageURL(mStudyRouster.getHeadUrl());
						m.setFromName(mStudyRouster.getNickName());
					}
					new SendNotifyMessageAsyn(this, m).execute("");
				} else
				{
					StudyMessage messageItem = new StudyMessage();
					messageItem.setImgContent(mPitcurePath);
					messageItem.setFromJID(login);
					messageItem.setToJid(mJid);
					if (mName != null && !"".equals(mName))
						messageItem.setToName(mName);
					if (mHeadUrl != null && !"".equals(mHeadUrl))
						messageItem.setToImageURL(mHeadUrl);
					messageItem.setMessageType(2);
					messageItem.setLevel(2);
					new SendMessageAsynEx(this, messageItem).execute("");
				}
				// Closes right after starting the send task, without waiting for it to finish.
				finish();
			}
		}else {
			// Non-send mode hands only the compressed path to EventBus subscribers.
			EventBus.getDefault().post(new IPitcureSelEvent(mPitcurePath));
			finish();
		}
	}
	private void destoryImage(){
		if(photo != null && !photo.isRecycled()){
			photo.recycle();
			photo = null;
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.back)
		{
			finish();
		}
		if (v.getId() == R.id.send)
		{
			btnSend();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removes the camera original; the compressed copy in saveDir is kept.
		if(mScrPitcurePath != null && mScrPitcurePath.length() > 0){
			Tools.deleteFile(mScrPitcurePath);
		}
	}
}
