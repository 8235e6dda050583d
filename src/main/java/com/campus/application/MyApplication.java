/*
 * Sets up process-wide services once when the application starts: the network interface,
 * lock-pattern helper, image loader, crash handler and video recorder. Callers reach the single
 * instance through getInstance() or getIns(). Both return the same object, and both are null until
 * onCreate has run.
 */
package com.campus.application;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.view.WindowManager;

import com.campus.conmon.GetInterFace;
import com.campus.view.LockPatternUtils;
import com.mx.torvazo.clazzcircle.mediarecorder.DeviceUtils;
import com.mx.torvazo.clazzcircle.mediarecorder.VCamera;
import com.mx.dj.bagui.activity.CrashHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class MyApplication extends Application {

	private GetInterFace mGetInterFace;
	private LockPatternUtils mLockPatternUtils;
	private static MyApplication mInstance;
	private static MyApplication ins;
	/**
	 * One LayoutParams object is created per process and the getter returns that same object each
	 * time, so every caller that changes it sees the others' changes.
	 */
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	
	public WindowManager.LayoutParams getMywmParams(){
		return wmParams;
	}
	
	public static MyApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mGetInterFace = new GetInterFace(this);
		mInstance = this;

		mLockPatternUtils = new LockPatternUtils(this);
		initImageLoader(this);
		
		// The crash handler is installed after the image loader. A failure inside initImageLoader
		// therefore happens before it is in place.
		CrashHandler.getInstance().init(getApplicationContext());

		ins = this;
		initVideoRecorder();
	}
	
	/**
	 * Chooses the video cache folder under the public DCIM directory and then initializes VCamera.
	 * The path must be set before initialize is called.
	 */
	private void initVideoRecorder(){
		File FileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if(DeviceUtils.isZte()){
			if (FileDir.exists() ) {
				VCamera.setVideoCachePath(FileDir+"/Camera/dj_bagui/clazzvideo");
			}else{
				// On a ZTE device whose DCIM folder is missing, "/sdcard/" is swapped in the path.
				// For example, "/sdcard/DCIM" becomes
				// "/sdcard-ext/DCIM/Camera/dj_bagui/clazzvideo". A path without "/sdcard/" is left
				// unchanged.
				VCamera.setVideoCachePath(FileDir.getPath().replace("/sdcard/", "/sdcard-ext/")+"/Camera/dj_bagui/clazzvideo");
			}
		}else {
			VCamera.setVideoCachePath(FileDir+"/Camera/dj_bagui/clazzvideo");
		}
		VCamera.initialize(this);
	}
	
	public GetInterFace getNetInterFace() {
		return mGetInterFace;
	}

	public LockPatternUtils getLockPatternUtils() {
		return mLockPatternUtils;
	}

	/**
	 * Configures the shared ImageLoader. Threads run at priority NORM_PRIORITY - 2, which is 5 - 2
	 * = 3. Requests are served newest first (LIFO), and disc-cache file names are MD5 hashes. This
	 * must run before any ImageLoader use.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}
	
	public static MyApplication getIns() {
		return ins;
	}
}
