/*
 * Downloads a file through the system DownloadManager and, for general resources, opens it once
 * the download is done. Callers start the service with a "type" extra and a "resource_path" URL,
 * plus "resource_name" for resources. onStartCommand stores these in fields, startDownload builds
 * and enqueues the request, and the receiver registered in onCreate reacts to download completion.
 * For resources, the receiver records a status in the application object and calls
 * openDownloadedFile, which picks a viewer by file suffix. Every type then stops the service, and
 * onDestroy unregisters the receiver.
 */
package com.syreren.ctcc.bgxf.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.syreren.ctcc.bgxf.util.FileOpenUtil;
import com.syreren.ctcc.bgxf.AppPaths;
import com.syreren.ctcc.bgxf.bgxfApp;
import com.mx.dj.bagui.R;

import java.io.File;

/**
 * 后台下载服务，用于更新和下载下载文件。
 */
public class AppDownloadService extends Service {
    /**
     * These constants are compared with the "type" extra. -1 is the default when the extra is
     * absent, and it leaves the stored URI and name untouched.
     */
    private static final int DOWNLOAD_TYPE_FAIL = -1; //未收到下载类型
    private static final int DOWNLOAD_TYPE_APKFILE = 0; //apk更新
    private static final int DOWNLOAD_TYPE_WEBFILE = 1; //web压缩包
    private static final int DOWNLOAD_TYPE_RESOURCE = 2; //通用资源文件

    /**
     * The field initializer runs at construction, so context is the service itself;
     * openDownloadedFile passes it to FileOpenUtil.
     */
    private Context context = this; //需要在onReceive方法中使用
    private bgxfApp app; //存放app实例
    /**
     * downType, resourUri and resourName are set by onStartCommand and read later by startDownload
     * and the receiver, so a second start command overwrites the values that an earlier download's
     * completion handler will see.
     */
    private int downType;
    private Uri resourUri;
    private String resourName;

    //下载完成后的广播接收器
    private BroadcastReceiver downloadReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //下载完成后的广播接收
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //当下载文件是通用资源时，则调用打开方法
                if (downType == DOWNLOAD_TYPE_RESOURCE) {
                    app = (bgxfApp) getApplication(); //获取全局实例
                    //在bgxfApp中记录该资源的下载状态
                    app.putDownFileStatus(resourUri.toString(), 1);

                    //打开下载好的文件
                    openDownloadedFile();
                }
                // stopSelf leads to onDestroy, which unregisters this receiver, so once the
                // service is destroyed no later completion broadcast reaches it.
                stopSelf(); //下载完成，停止Service
            }
        };

        //通过注册广播来达到广播监听作用
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    //打开已经下载好的文件方法
    private void openDownloadedFile() {

        // The file is looked up under AppPaths.downloadDir by the stripped resourName; a null name
        // becomes the literal text null in the path.
        File file = new File(AppPaths.downloadDir + "/" + resourName);

        // isFile is false both for a missing path and for a directory, and either case reaches the
        // final toast.
        if (file.isFile()) {
            String path = file.toString();
            //根据文件后缀名判断文件类别
            if (hasSuffixIn(path, getResources().getStringArray(R.array.fileEndingImage))) {
                //判断类别为图片
                Intent intent = FileOpenUtil.getImageFileIntent(file, context);
                // The branches are tested in order and the first suffix list that matches wins, so
                // a suffix listed in two arrays opens as the earlier type. startActivity throws
                // when no installed app handles the intent; each branch catches this and shows a
                // type-specific toast instead.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AppDownloadService.this, "无法打开，找不到图片查看器，请安装相关软件！", Toast.LENGTH_SHORT).show();
                }

            } else if (hasSuffixIn(path, getResources().getStringArray(R.array.fileEndingWebText))) {
                //判断类别为网页文件
                Intent intent = FileOpenUtil.getHtmlFileIntent(file);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AppDownloadService.this, "无法打开，找不到浏览器，请安装相应的软件！", Toast.LENGTH_SHORT).show();
                }

            } else if (hasSuffixIn(path, getResources().getStringArray(R.array.fileEndingPackage))) {
                //判断类别为压缩包
                Intent intent = FileOpenUtil.getArchiveFileIntent(file, context);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AppDownloadService.this, "无法打开，找不到解压缩工具，请安装相应的软件！", Toast.LENGTH_SHORT).show();
                }
            } else if (hasSuffixIn(path, getResources().getStringArray(R.array.fileEndingAudio))) {
                //判断类别为音频
                Intent intent = FileOpenUtil.getAudioFileIntent(file, context);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AppDownloadService.this, "无法打开，找不到音频播放器，请安装相应的软件！", Toast.LENGTH_SHORT).show();
                }

            } else if (hasSuffixIn(path, getResources().getStringArray(R.array.fileEndingVideo))) {
                //判断类别为视屏
                Intent intent = FileOpenUtil.getVideoFileIntent(file, context);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AppDownloadService.this, "无法打开，找不到视屏播放器，请安装相应的软件！", Toast.LENGTH_SHORT).show();
                }

            } else if (hasSuffixIn(path, getResources().getStringArray(R.array.fileEndingText))) {
                //判断类别为文本文件
                Intent intent = FileOpenUtil.getTextFileIntent(file, context);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AppDownloadService.this, "无法打开，找不到文本文件查看器，请安装相应的软件！", Toast.LENGTH_SHORT).show();
                }

            } else if (hasSuffixIn(path, getResources().getStringArray(R.array.fileEndingPdf))) {
                //判断类别为pdf
                Intent intent = FileOpenUtil.getPdfFileIntent(file, context);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AppDownloadService.this, "无法打开，找不到pdf查看工具，请安装相应的软件！", Toast.LENGTH_SHORT).show();
                }

            } else if (hasSuffixIn(path, getResources().getStringArray(R.array.fileEndingWord))) {
                //判断类别为word
                Intent intent = FileOpenUtil.getWordFileIntent(file, context);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AppDownloadService.this, "无法打开，找不到word查看器，请安装相应的软件！", Toast.LENGTH_SHORT).show();
                }
            } else if (hasSuffixIn(path, getResources().getStringArray(R.array.fileEndingExcel))) {
                //判断类别为excel
                Intent intent = FileOpenUtil.getExcelFileIntent(file, context);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AppDownloadService.this, "无法打开，找不到Excel查看器，请安装相应的软件！", Toast.LENGTH_SHORT).show();
                }
            } else if (hasSuffixIn(path, getResources().getStringArray(R.array.fileEndingPPT))) {
                //判断类别为PPT
                Intent intent = FileOpenUtil.getPptFileIntent(file, context);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AppDownloadService.this, "无法打开，找不到PPT查看器，请安装相应的软件！", Toast.LENGTH_SHORT).show();
                }
            } else if (hasSuffixIn(path, getResources().getStringArray(R.array.fileEndingApk))) {
                //判断类别为apk文件
                Intent intent = FileOpenUtil.getApkFileIntent(file, context);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AppDownloadService.this, "无法打开,apk文件错误！", Toast.LENGTH_SHORT).show();
                }
            } else {
                // No suffix array matched, so no intent is built.
                Toast.makeText(AppDownloadService.this, "无法打开，请安装相应的软件！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(AppDownloadService.this, "对不起，文件不存在或着这不是文件！", Toast.LENGTH_SHORT).show();
        }
    }

    //文件后缀名判断
    private boolean hasSuffixIn(String path, String[] suffixes) {
        // This is a linear scan with String.endsWith, which is case-sensitive: with the suffix
        // ".pdf", "/d/report.PDF" does not match. An empty array returns false at once.
        boolean found = false;
        int i = suffixes.length;
        for (int j = 0; ; j++) {
            if (j >= i) {
                return found;
            }
            if (path.endsWith(suffixes[j])) { //判断字符串结尾是否为后缀名
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY lets the system restart the service with a null intent; getIntExtra then
        // throws a NullPointerException, and the catch skips the download.
        try {
            //收到的downType是apk更新类型，还是通用资源文件下载类型
            downType = intent.getIntExtra("type", DOWNLOAD_TYPE_FAIL);

            if (downType != DOWNLOAD_TYPE_FAIL) {
                // Every type downloads from resource_path. A missing one makes Uri.parse throw,
                // which skips startDownload through the catch below.
                resourUri = Uri.parse(intent.getStringExtra("resource_path"));

                //downType等于2为通用资源文件类型，需要取出文件名字
                if (downType == DOWNLOAD_TYPE_RESOURCE) {
                    // Only resources read resource_name. For types 0 and 1, resourName keeps
                    // whatever an earlier command set.
                    resourName = fileNameOf(intent.getStringExtra("resource_name"));
                }
            }

            //调用开始下载方法
            startDownload();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return START_STICKY;
    }

    //取出文件名中的最后一段，去掉目录部分
    private static String fileNameOf(String name) {
        if (name == null) {
            return null;
        }
        // File.getName returns the text after the last separator: "docs/sub/plan.docx" gives
        // "plan.docx", and "a/.." gives "..". That result is rejected below, along with "." and an
        // empty result.
        String fileName = new File(name).getName();
        if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
            return null;
        }
        return fileName;
    }

    /**
     * 下载文件的方法
     */
    private void startDownload() {

        // Exceptions from building or enqueueing, such as a URI whose scheme DownloadManager
        // rejects, are printed, and the service keeps running. A type other than 0, 1 or 2
        // enqueues a request with default settings.
        try {
            //创建一个下载请求
            DownloadManager.Request request = new DownloadManager.Request(resourUri);

            //下载文件的类型是apk
            if (downType == DOWNLOAD_TYPE_APKFILE) {
                // The APK goes to a fixed name in the public Downloads folder, so each update
                // download targets the same file, with a notification shown during and after the
                // download.
                request.setMimeType("application/vnd.android.package-archive");
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setTitle("下载八桂先锋APP.");
                request.setDescription("正在下载应用更新");
                request.setVisibleInDownloadsUi(true);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "bgxf_apkfile.apk");

                //下载文件的类型是web压缩包
            } else if (downType == DOWNLOAD_TYPE_WEBFILE) {
                // The web archive sets only a destination, so its title, description and
                // notification use DownloadManager defaults.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "bgxf_webfile.zip");

                //下载文件的类型是通用资源
            } else if (downType == DOWNLOAD_TYPE_RESOURCE) {

                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setTitle("下载" + resourName);
                request.setDescription("正在下载文件");
                request.setVisibleInDownloadsUi(true);
                // Resources land in a bgxfFile subfolder of Downloads under the stripped name.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS + "/bgxfFile", resourName);
            }
            ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

        //关闭广播接收器服务
        unregisterReceiver(downloadReceiver);

        // This pairs with the registration in onCreate, so each service instance registers and
        // removes one receiver.
        super.onDestroy();
    }
}
