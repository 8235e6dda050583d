package com.mx.dj.bagui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.utils.Tools;
import com.mx.torvazo.view.DragImageView;
import com.mx.dj.bagui.R;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class ShowImageActivity extends BaseActivity{
	
	private int window_width, window_height;// 屏幕宽高
	private int state_height;// 状态栏的高度
	private DragImageView dragImageView;// 自定义控件
	private ViewTreeObserver viewTreeObserver;
	private ProgressBar progressBar;
	private StudyMessage message;
	/**
	 * The message extra must be present, since its image content is read at once.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_image);
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar1);
		dragImageView =(DragImageView) this.findViewById(R.id.image_view);
		dragImageView.setmActivity(this);
		WindowManager manager = getWindowManager();
		window_width = manager.getDefaultDisplay().getWidth();// 屏幕宽度
		window_height = manager.getDefaultDisplay().getHeight();// 屏幕高度
		message = (StudyMessage) getIntent().getSerializableExtra("message");		
		String local = message.getImgContent();
		Log.i("下载成功", local);
		// The check looks for the scheme anywhere in the string, not only at the start.
		if ((local.contains("http://")||local.contains("https://"))) {
			downLoadFile();
		}else {
			loadLocalImage();
		}
		// 计算上状态栏高度
		viewTreeObserver = dragImageView.getViewTreeObserver();
		viewTreeObserver
				.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						// Runs on every layout until state_height becomes non-zero. frame.top is
						// the status bar height, so the view's usable height is the screen height
						// minus it.
						if (state_height == 0) {
							// 获取状况栏高度
							Rect frame = new Rect();
							getWindow().getDecorView()
									.getWindowVisibleDisplayFrame(frame);
							state_height = frame.top;
							dragImageView.setScreen_H(window_height
									- state_height);
							dragImageView.setScreen_W(window_width);
						}

					}
				});

	}
	/**
	 * Also used after a download. A missing file shows a toast and closes the screen.
	 */
	public void loadLocalImage(){
		String local = message.getImgContent();
		if (Tools.fileIsExists(local)) {
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			bitmapUtils.display(dragImageView, local);		
		}else {
			Toast.makeText(this, "文件已经删除", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	public void downLoadFile(){//下载文件
		// One folder per sender under the external directory, created on first use.
		String saveDir=Tools.getExternDir()+"/"+message.getFromJID();
		File savePath =  new File(saveDir); 
		if(!savePath.exists()){
			savePath.mkdirs(); 
		}
		DateFormat df = new DateFormat();
		// Names the file from the current time to the second, plus ".jpg".
		CharSequence date = df.format("yyyyMMddHHmmss", Calendar.getInstance(Locale.CHINA));
		final String newName=date+".jpg";
		final String localFile = saveDir+"/"+newName;
		
		HttpUtils http = new HttpUtils();
		http.download(message.getImgContent(), localFile, new RequestCallBack<File>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed download closes the screen without setting a result.
				Toast.makeText(ShowImageActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.GONE);
				finish();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onStart() {
				progressBar.setVisibility(View.VISIBLE);
			}

			
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// The new local path is stored in the database before the image is shown. If the
				// update fails, the image is still shown but no result is set.
				message.setImgContent(localFile);
				DBManager dbManager = DBManager.Instance(ShowImageActivity.this);
				if (dbManager.getNotifyMessageDb().setMessageImagePath(message)) {
					loadLocalImage();
					progressBar.setVisibility(View.GONE);
					// The caller receives the message carrying its new local path under "message",
					// with code 100.
					Intent intent = new Intent();
					intent.putExtra("message", message);
					setResult(100, intent);
				}else {
					Toast.makeText(ShowImageActivity.this, "更新数据出错误", Toast.LENGTH_SHORT).show();
					loadLocalImage();
					progressBar.setVisibility(View.GONE);
				}
			}
		});
	}
}
