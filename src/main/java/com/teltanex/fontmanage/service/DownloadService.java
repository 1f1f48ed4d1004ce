/*
 * Downloads APK files in the background with a progress notification, then renames and installs
 * them. Callers use the static downNewFile, which records the id in the shared download map, posts
 * a notification and queues a worker on a five-thread pool. The worker streams the response into a
 * .tmp file and reports progress, completion or failure as messages to MyHandler, which updates
 * the notification, renames the file, starts installation or shows a toast. The static nm, context
 * and myHandler are set only in onCreate, so the service must be created before any download
 * starts.
 */
package com.teltanex.fontmanage.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.teltanex.fontmanage.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadService extends Service {

	/**nm*/
    private static NotificationManager nm;
    
    /**notification*/
    private static Notification notification;

    /**cancelUpdate*/
    private static boolean cancelUpdate = false;

    /**myHandler*/
    private static MyHandler myHandler;

    /**context*/
    public static Context context;

    /**executorService*/
    private static ExecutorService executorService = Executors.newFixedThreadPool(5);

    /**
     * Maps notification id to the last reported percent; an entry means a download is running. It
     * is synchronized because worker threads and the handler both read and write it, and entries
     * are removed on completion or failure.
     */
    public static Map<Integer, Integer> download = Collections.synchronizedMap(new HashMap<Integer, Integer>());

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses any bind request.
        return null;
    }

    /**
     * Intent
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Notice初始化
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("", "!!!!!!!!!!!!!!!!");
        // Fields are filled only while one of them is still null, so a later onCreate keeps the
        // existing handler and context.
        if (nm == null || myHandler == null || context == null) {
            nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Looper.myLooper() is the looper of the thread running onCreate, so notification
            // updates and toasts from the handler run there instead of on pool threads.
            myHandler = new MyHandler(Looper.myLooper(), this);
            context = this;
        }
    }

    /**
     * 销毁Notice
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Download New Files
     * @param url
     * @param notificationId
     * @param wallpaperApkName
     * @param wallpaperName
     */
    public static void downNewFile(String url,int notificationId,String wallpaperApkName,String wallpaperName) {
        // A repeated id is ignored while its download runs, because the id stays in the map until
        // message 2, 0 or 4 removes it.
        if (!download.containsKey(notificationId)) {
            // The static notification is replaced on each new download, and the handler later
            // updates whichever one was created last.
            notification = new Notification();
            notification.icon = android.R.drawable.stat_sys_download;
            notification.tickerText = "\""+wallpaperName + "\"Start The Download";
            notification.when = System.currentTimeMillis();
            notification.defaults = Notification.DEFAULT_LIGHTS;
            // FLAG_NO_CLEAR together with FLAG_ONGOING_EVENT keeps the user from swiping the
            // notification away during the download.
            notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
            notification.setLatestEventInfo(context, "\""+wallpaperName + "\"Downloading", "0%", null);
            download.put(notificationId, 0);
            nm.notify(notificationId, notification);
            //开始下载
            downFile(url,notificationId,wallpaperApkName,wallpaperName);
        }
    }

    /**
     * Go Google Play Download
     * @param context
     * @param url
     */
    public static void downGooglePlayFile(Context context,String url) {
        // Independent of the service state; it needs only the caller's context to launch a view
        // intent for the URL.
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(it);
    }

    /**
     * Download Files
     * @param url
     * @param notificationId
     * @param wallpaperApkName
     * @param wallpaperName
     */
    private static void downFile(final String url,final int notificationId,final String wallpaperApkName,final String wallpaperName) {
        // With five pool threads, at most five downloads run at once and later ones wait in the
        // queue.
        executorService.execute(new Runnable() {
            public void run() {


                File tempFile = null;

                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(url);
                    HttpResponse response = client.execute(get);
                    //服务器返回错误状态时按下载失败处理
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        // Throwing ClientProtocolException routes a non-200 reply to the
                        // network-failure message in the first catch.
                        throw new ClientProtocolException("HTTP " + response.getStatusLine().getStatusCode());
                    }
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();
                    InputStream is = entity.getContent();
                    if (is != null) {

                        File rootFile = new File(FileUtil.getSDPath(context) + "/ru_font/");
                        if(!rootFile.exists() && !rootFile.isDirectory()){

                            rootFile.mkdir();
                        }

                        // The file takes the APK name with a .tmp suffix; the handler later
                        // renames it to .apk under the same name.
                        tempFile = new File(FileUtil.getSDPath(context) + "/ru_font/", wallpaperApkName + ".tmp");
                        if(tempFile.exists()){
                            // A leftover file with the same name is removed so the new download
                            // starts from an empty file.
                            tempFile.delete();
                        }

                        tempFile.createNewFile();
                        //以读出流作为参数创建一个带有缓冲的输入流
                        BufferedInputStream bis = new BufferedInputStream(is);
                        //创建一个新的写入流，将读取到的数据写入临时文件
                        FileOutputStream fileOut = new FileOutputStream(tempFile);

                        //缓冲流
                        BufferedOutputStream bos = new BufferedOutputStream(fileOut);
                        //临时变量   
                        int len;
                        //已读取的大小 
                        long count = 0;
                        int percent;
                            //缓冲数组   
                        byte[] buffer = new byte[1024];
                        // Reading stops at end of stream or once cancelUpdate is true, in which
                        // case the partial file is deleted below instead of being reported.
                        while ((len = bis.read(buffer)) != -1 && !cancelUpdate) {
                            bos.write(buffer, 0, len);
                            count += len;
                            //获取当前下载百分比
                            percent = (int) (((double) count / length) * 100);
                            // A message goes out only when the percent rose by at least one point,
                            // e.g. count 51200 of length 102400 gives 50, and a stored 49 makes
                            // the difference 1; smaller steps send nothing.
                            if ((percent - download.get(notificationId)) >= 1) {
                                //更新进度  
                                download.put(notificationId, percent);
                                // What 3 is a progress update; arg1 carries the notification id so
                                // the handler can read the map entry.
                                Message message = myHandler.obtainMessage(3, percent);
                                Bundle bundle = new Bundle();
                                bundle.putString("apkName", wallpaperApkName);
                                bundle.putString("appName", wallpaperName);
                                message.setData(bundle);
                                message.arg1 = notificationId;
                                myHandler.sendMessage(message);
                            }
                        }
                        //刷新输出流缓冲   
                        bos.flush();
                        //关闭输出流   
                        bos.close();
                        fileOut.flush();
                        fileOut.close();
                        is.close();
                        bis.close();
                    }
                    // What 2 carries the temp file and both names so the handler can rename and
                    // install it.
                    if (!cancelUpdate) {
                        Message message = myHandler.obtainMessage(2, tempFile);
                        message.arg1 = notificationId;
                        Bundle bundle = new Bundle();
                        bundle.putString("apkName", wallpaperApkName);
                        bundle.putString("appName", wallpaperName);
                        message.setData(bundle);
                        myHandler.sendMessage(message);
                    } else {
                        tempFile.delete();
                    }
                } catch (ClientProtocolException e) {
                    // ClientProtocolException is a subclass of IOException, so it is caught first
                    // to get its own message.
                    if (tempFile != null && tempFile.exists()) {
                        tempFile.delete();
                    }
                    // What 4 signals failure; the handler shows obj as a toast and frees the id so
                    // the same download can be started again.
                    Message message = myHandler.obtainMessage(4, "\""+wallpaperName + "\"Download failed: network exception!");
                    message.arg1 = notificationId;
                    myHandler.sendMessage(message);
                } catch (IOException e) {
                    if (tempFile != null && tempFile.exists()) {
                        tempFile.delete();
                    }
                    Message message = myHandler.obtainMessage(4, "\""+wallpaperName + "\"Download failed: file tranfer exception");
                    message.arg1 = notificationId;
                    myHandler.sendMessage(message);
                } catch (Exception e) {
                    if (tempFile != null && tempFile.exists()) {
                        tempFile.delete();
                    }
                    Message message = myHandler.obtainMessage(4, "\""+wallpaperName + "\"Download Failed,"+e.getMessage());
                    message.arg1 = notificationId;
                    myHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Handles worker messages on the service's looper; the worker sets arg1 to the notification id
     * on each message it sends.
     */
    class MyHandler extends Handler {
        private Context context;

        public MyHandler(Looper looper, Context context) {
            super(looper);
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    //更新通知    
                    case 3:
                        // The text reads the current map value rather than msg.obj, so a late
                        // message still shows the newest percent.
                        notification.setLatestEventInfo(DownloadService.this, "\""+msg.getData().getString("appName")+"\"Downloading", download.get(msg.arg1) + "%", null);
                        nm.notify(msg.arg1, notification);
                        break;
                    //下载完成    
                    case 2:
                        //临时文件改为apk文件名
                        FileUtil.renameFile(FileUtil.getSDPath(context) + "/ru_font/" + msg.getData().getString("apkName")+".tmp", FileUtil.getSDPath(context) + "/ru_font/" + msg.getData().getString("apkName")+".apk");
                        // The final 100% post is followed at once by cancel, so the notification
                        // disappears when the download finishes.
                        notification.setLatestEventInfo(DownloadService.this, "\""+msg.getData().getString("appName") + "\"Download Complete!", 100 + "%", null);
                        nm.notify(msg.arg1, notification);
                        download.remove(msg.arg1);
                        //自动取消掉Notification    
                        nm.cancel(msg.arg1);
                        FileUtil.installAPK(context, msg.getData().getString("apkName")+".apk");
                        break;
                    case 0:
                        // What 0 shows obj as a toast and frees the id but leaves the notification
                        // in place.
                        Toast.makeText(context,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                        download.remove(msg.arg1);
                        break;
                    //下载失败 
                    case 4:
                        Toast.makeText(context,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                        download.remove(msg.arg1);
                        //自动取消掉Notification   
                        nm.cancel(msg.arg1);
                        break;
                }
            }
        }
    }
}
