/*
 * Shows one image fetched over HTTP in a full-screen view that closes when tapped. onCreate reads
 * the URL from the "thisImgPath" extra and starts loadImageAsync, whose worker thread calls
 * downloadBitmap and posts the result to handler, which sets it on the view on the main thread;
 * onDestroy recycles the bitmap. The bitmap field is written both by the worker thread and by the
 * handler.
 */
package com.syreren.ctcc.bgxf.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.mx.dj.bagui.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 自定义图片浏览界面。
 */
public class PhotoBrowserActivity extends FragmentActivity {

    private String imagePath; // 图片路径
    private ImageView imageView; // 图片view
    private Bitmap bitmap; // 图片bitmap

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_browser_activity);

        imageView = (ImageView) findViewById(R.id.img_iv);
        // Tapping anywhere on the image closes the screen.
        imageView.setOnClickListener(view -> finish());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imagePath = bundle.getString("thisImgPath");
            loadImageAsync();
        } else {
            Toast.makeText(this, "加载失败！", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 异步加载图片
     */
    private void loadImageAsync() {
        // Network I/O has to stay off the main thread, so the download runs on a plain thread and
        // hands its Bitmap back through handler.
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
        URL imgUrl = null;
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
            // The no-argument Handler binds to the looper of the thread that constructs the
            // activity, so this runs on the main thread, where views may be touched; what 0 is the
            // only message kind.
            switch (msg.what) {
                case 0:
                    bitmap = (Bitmap) msg.obj;
                    imageView.setImageBitmap(bitmap);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Frees the decoded pixels when the screen closes; the null check covers a download that
        // failed or has not finished.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();
        super.onDestroy();
    }
}
