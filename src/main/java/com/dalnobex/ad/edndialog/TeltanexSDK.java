/*
 * Process-wide singleton that starts the push system. It picks the push server URL from the device
 * language and online config, fetches push data on a background thread, starts the image download
 * service and prepares files. Fetched JSON is stored in TeltanexPre, which FullScreenExitDialog
 * later reads. On first run it also records which pushed apps are already installed.
 */
package com.dalnobex.ad.edndialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dalnobex.ad.model.PushModel;
import com.dalnobex.ad.model.TeltanexPre;
import com.dalnobex.ad.network.Constants;
import com.dalnobex.ad.network.PushRequest;
import com.dalnobex.ad.service.OnRunDownloadService;
import com.dalnobex.ad.util.Const;
import com.dalnobex.ad.util.MResource;
import com.dalnobex.ad.util.ManagetUtil;
import com.teltanex.fontmanage.util.HttpConnectWrapper;
import com.teltanex.fontmanage.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TeltanexSDK {
    private Context context;
    private TeltanexPre preferences;

    private static TeltanexSDK teltanexSDK = null;

    /**
     * 私有构造方法
     */
    private TeltanexSDK(Context context) {
        // Holding the application context keeps the singleton from retaining the activity that
        // first asked for it.
        this.context = context.getApplicationContext();
        preferences = TeltanexPre.getInstance(context);
    }


    /**
     * 获取RuiyouSDK实例
     */
    public static synchronized TeltanexSDK getTeltanexSDK(Context context) {

        // Only the first caller's context is used; later calls return the same instance.
        if (teltanexSDK == null) {
            teltanexSDK = new TeltanexSDK(context);
        }

        return teltanexSDK;
    }

    public TeltanexSDK onStart() {
        // initConstants runs first because the fetch thread started by connectServer reads
        // Constants.URL.
        initConstants();

        connectServer();
        startDownImageService();
        ManagetUtil.initFile();

        return teltanexSDK;
    }

    /**
     * 将最新已安装的app存储到本地，并去除不是push的app包名
     */
    public void saveInstalledList() {
        List<String> nonSystemPackageNames;
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        nonSystemPackageNames = new ArrayList<String>();

        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo packageInfo = packageInfos.get(i);
            // A cleared FLAG_SYSTEM bit marks an app that is not part of the system image.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {

                //非系统程序  当使用adt安装到手机的时候，会安装到data/app下
                nonSystemPackageNames.add(packageInfo.packageName);

            }
        }

        List<PushModel> pushList = preferences.getPushModelList();
        if (pushList == null || pushList.size() == 0)
            return;
        // Only package names that are both installed and in the push list are saved; an empty push
        // list saves nothing.
        for (PushModel pm : pushList) {
            if (nonSystemPackageNames.contains(pm.getWallpaperPackageName()))
                preferences.saveIntoInstalledList(pm.getWallpaperPackageName());
        }

    }

    //联系服务器
    private void connectServer() {
        // The request runs on its own thread because Android rejects network calls on the main
        // thread; the first-run step waits until getPush has finished.
        new Thread(new Runnable() {
            public void run() {
                getPush();
                if (preferences.isFirstRun()) {
                    //第一次联网时，记录安装包列表
                    TeltanexPre.getInstance(context).
                            savePushDate("selfserver", ManagetUtil.getDate());
                    saveInstalledList();
                }
            }
        }).start();
    }

    /**
     * 开启下载图片服务
     */
    private void startDownImageService() {
        Intent intent = new Intent(context, OnRunDownloadService.class);
        context.startService(intent);
    }

    private void initConstants() {
        Log.v("", "ln:" + Locale.getDefault().getLanguage());
        String path;
        // Any language code containing zh uses the cn config key, and every other language uses
        // the en key; a non-empty config value replaces the default URL.
        if (Locale.getDefault().getLanguage().contains("zh")) {

            Constants.URL = "http://203.0.113.10/wallpaperMarket/PushServlet?action=";
            path = MobclickAgent.getConfigParams(context, "getcnpath");
            if (!TextUtils.isEmpty(path))
                Constants.URL = path;
        } else {
            Constants.URL = "http://203.0.113.10/wallpaperMarket/PushServlet?action=";
            path = MobclickAgent.getConfigParams(context, "getenpath");
            if (!TextUtils.isEmpty(path))
                Constants.URL = path;
        }
        Log.i("", "hel:" + Constants.URL);

        path = MobclickAgent.getConfigParams(context, "OpenDownOnServer");
        // Downloading on the server is turned on only by the exact value yes; a missing value
        // leaves it off.
        Const.isDownOnServer = !TextUtils.isEmpty(path) && path.equals("yes");
    }

    private void getPush() {
        // A result of 0 from checkNetWorkInfo is treated as no network, so no request is sent.
        if (ManagetUtil.checkNetWorkInfo(context) == 0) {
            // called from a worker thread, so the toast is posted to the main looper
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(context, context.getResources()
                            .getString(MResource.getIdByName(context, "string", "wallpaperMarket_network0")), Toast.LENGTH_SHORT).show();
                }
            });
        } else {

            HttpConnectWrapper connect = new HttpConnectWrapper(context);
            PushRequest pushRequest = new PushRequest();
            pushRequest.setMarketID("GM");
            String appName = MResource.getMetaData(context, "RU_APP");
            pushRequest.setAppName(appName);
            try {
                // The request body is the JSON from PushRequest, sent to the base URL with the
                // getPush action appended.
                InputStream is = connect.httpPost(
                        Constants.URL + "getPush", pushRequest.toJson().getBytes(),
                        null);
                String json = is == null ? null : IOUtil.InputStream2String(is);
                Log.v("", "RU tojson:"+pushRequest.toJson());
                Log.v("", "RU:"+json);

                // Only a non-empty response overwrites the stored pushes and sets the update flag;
                // an IOException leaves the stored data unchanged.
                if (!TextUtils.isEmpty(json)) {
                    preferences.savePushMsg(json);
                    preferences.saveMsgUpdate(true);

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
