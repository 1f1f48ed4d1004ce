/*
 * Started service that runs a thread for each start request. The thread reads the stored push list
 * and asks the shared image loader to fetch every non-empty icon and banner URL. When the loop
 * ends, it posts stopSelf with that request's start id to the main thread. Binding is not
 * supported.
 */
package com.dalnobex.ad.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.dalnobex.ad.model.PushModel;
import com.dalnobex.ad.model.TeltanexPre;
import com.teltanex.fontmanage.adapter.AdAsyncImageLoader;

import java.util.List;

/**
 * 后台下载push的图标和banner图片到广告图片缓存，下载完后停止
 */
public class OnRunDownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            public void run() {
                List<PushModel> pushList = TeltanexPre.getInstance(OnRunDownloadService.this).getPushModelList();
                // 图片加载器是单例，会一直持有第一次传入的Context，所以传application
                AdAsyncImageLoader loader = AdAsyncImageLoader.getImgInstance(getApplicationContext());
                for (PushModel pm : pushList) {
                    downImage(loader, pm.getWallpaperIconURL());
                    downImage(loader, pm.getWallpaperBannerPic());
                }
                // 回到主线程停止服务(只停本次启动，后来的启动由它自己的线程停止)
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        // If the process is killed, the service is not restarted and unfinished downloads are
        // dropped.
        return START_NOT_STICKY;
    }

    private void downImage(AdAsyncImageLoader loader, String url) {
        // Null or empty URLs, such as a missing banner, are skipped.
        if (!TextUtils.isEmpty(url))
            loader.loadImageFromUrl(url);
    }
}
