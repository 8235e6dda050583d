/*
 * Displays a remote image in a zoomable PhotoView under a toolbar; other screens open it through
 * actionStart, which passes the URL in the "thisImgPath" extra. onCreate starts the download
 * thread and then wires up the toolbar and PhotoView. The worker's Bitmap reaches the view through
 * handler on the main thread, and onDestroy recycles it. Tapping the photo or the toolbar's back
 * arrow leaves the screen.
 */
package com.syreren.ctcc.bgxf.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.OnSingleFlingListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.syreren.ctcc.bgxf.util.StatusBarUtil;
import com.mx.dj.bagui.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片显示界面
 */
public class ShowPhototActivity extends AppCompatActivity {

    private String imagePath; // 图片路径
    private PhotoView photoView; // 图片view
    private Bitmap bitmap; // 图片bitmap

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隐藏默认标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature is called above this line because Android only accepts window
        // features before the content view is set.
        setContentView(R.layout.show_photo_activity);

        //修改状态栏背景颜色
        StatusBarUtil.setStatusBarColor(this, R.color.colorMyNav);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imagePath = bundle.getString("thisImgPath");
            // The download starts before photoView is looked up. This works because handler runs
            // on the main thread, which cannot process the posted message until onCreate has
            // returned.
            loadImageAsync();

            Toolbar toolbar = findViewById(R.id.toolbar);

            //修改返回按钮为白色
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(view -> onBackPressed()); //点击效果是返回上一级页面
            photoView = findViewById(R.id.iv_photo);
            photoView.setOnPhotoTapListener(new TapToExitListener()); //设置图片点击事件使图片所在界面退出
            photoView.setOnSingleFlingListener(new FlingConsumeListener()); //设置左右滑动图片不影响界面切换
        } else {
            Toast.makeText(this, "加载失败！", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * PhotoView的点击退出界面监听器
     */
    private class TapToExitListener implements OnPhotoTapListener {
        @Override
        public void onPhotoTap(ImageView view, float x, float y) {
            // Any tap that lands on the displayed photo ends the activity.
            finish();
        }
    }

    /**
     * 用于滑动事件的拦截
     */
    private class FlingConsumeListener implements OnSingleFlingListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Returning true marks every single fling as handled.
            return true;
        }
    }

    /**
     * 异步加载图片
     */
    private void loadImageAsync() {
        new Thread(() -> {
            bitmap = downloadBitmap(imagePath);
            Message msg = new Message();
            msg.what = 0;
            msg.obj = bitmap;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * 获取bitmap
     */
    private Bitmap downloadBitmap(String url) {
        bitmap = null;
        URL imgUrl;
        try {
            imgUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
            conn.setConnectTimeout(6000);// 设置超时
            conn.setDoInput(true);
            conn.setUseCaches(true);// 缓存
            conn.connect();
            InputStream is = conn.getInputStream();// 获得图片的数据流
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 绑定handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    bitmap = (Bitmap) msg.obj;
                    photoView.setImageBitmap(bitmap);
                    break;
            }
        }
    };

    //用于界面启动显示图片的方法
    public static void actionStart(Context context, String imgPath) {
        // The extra key must match the one onCreate reads. Starting through here always supplies a
        // Bundle, so the failure branch there is not taken.
        Intent intent = new Intent(context, ShowPhototActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("thisImgPath", imgPath);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Recycling releases the bitmap's pixel memory when the screen closes; the null check
        // covers a download that failed or is still running.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();
        super.onDestroy();
    }
}
