/*
 * Posts status-bar notifications for font downloads: live progress, completion and failure. One
 * shared instance is built lazily by getInstance, or replaced in onCreate when the class runs as a
 * Service. notificationMap holds fonts whose download notifications are being shown, and
 * errNotificationMap marks fonts whose failure was already announced. The font id is used both as
 * map key and as notification id, so each stage replaces the previous notification for that font.
 * Tapping a notification sends a broadcast carrying the Download.
 */
package com.teltanex.fontmanage.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.teltanex.fontmanage.FontApplication;
import com.teltanex.fontmanage.R;
import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.util.Constans;

import java.util.Hashtable;
import java.util.Set;

public class ApkNotific extends Service {
	private Hashtable<Integer, Integer> errNotificationMap;
	private Hashtable<Integer, NotificationInfo> notificationMap;
	private Resources res;
	private NotificationManager notificationManager;
	private Context context;
	private static ApkNotific instance = null;
	protected static final byte notification_flg = 0x01;

	/**
	 * The system uses this constructor when it starts the Service. This object's own fields stay
	 * null, and onCreate builds a separate instance for the static singleton.
	 */
	public ApkNotific() {
	}

	private ApkNotific(Context context) {
		this.context = context;
		res = context.getResources();
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationMap = new Hashtable<Integer, NotificationInfo>();
		errNotificationMap = new Hashtable<Integer, Integer>();
	}

	/**
	 * Only the first caller's context is used; later arguments are ignored.
	 */
	public static synchronized ApkNotific getInstance(Context applicationContext) {
		if (instance == null) {
			instance = new ApkNotific(applicationContext);
		}
		return instance;
	}
	
	/**
	 * Registers the font once, named after its first font, and clears any failure marker so a
	 * later failure is announced again.
	 */
	public void registNotification(Download download){
		
		if(!notificationMap.containsKey(download.getFontID())){
			NotificationInfo notificationinfo = new NotificationInfo(download.getFontID(),download.getLanguage().getLanguageChildList().get(0).getFontName());
			notificationMap.put(download.getFontID(), notificationinfo);
		}
		errNotificationMap.remove(download.getFontID());
	}
	/**
	 * Same as registNotification but names the entry after the download's font file name instead
	 * of the Language's first font.
	 */
	public void registNotificationBYSplash(Download download){
		
		if(!notificationMap.containsKey(download.getFontID())){
			NotificationInfo notificationinfo = new NotificationInfo(download.getFontID(),download.getFontFileName());
			notificationMap.put(download.getFontID(), notificationinfo);
		}
		errNotificationMap.remove(download.getFontID());
	}
    /** 状态栏实时更新下载进度和下载百分比*/
    public void updateDownloadingAtStatusBar(Download download) {
    	// Operator precedence makes this (map empty) OR (font registered). For example, with only
    	// font A registered, updates for an unregistered font B are ignored; with an empty map,
    	// B's first update registers it.
    	if(notificationMap != null && notificationMap.size() < 1 || notificationMap.containsKey(download.getFontID())){
    		if(notificationMap != null && notificationMap.size() < 1){
    			NotificationInfo notificationinfo = new NotificationInfo(download.getFontID(),download.getLanguage().getLanguageChildList().get(0).getFontName());
    			notificationMap.put(download.getFontID(), notificationinfo);
    		}
    		
    	    // A new Notification is built on every progress update; AUTO_CANCEL removes it when
    	    // tapped.
    	    final Notification n = new Notification();
    	    n.icon = android.R.drawable.stat_sys_download;
    	    n.defaults |=Notification.DEFAULT_LIGHTS;
    	    n.flags |= Notification.FLAG_AUTO_CANCEL;
    	    n.when = System.currentTimeMillis();
    	    RemoteViews remoteviews = new RemoteViews(context.getPackageName(), R.layout.status_bar_ongoing_event_progress_bar);
    	    remoteviews.setTextViewText(R.id.title, download.getLanguage().getLanguageChildList().get(0).getFontName());
    	    // The bar's maximum is 100, so getProgress is treated as a percentage.
    	    remoteviews.setProgressBar(R.id.progress_bar, 100, download.getProgress(), false);
    	    remoteviews.setImageViewResource(R.id.appIcon, android.R.drawable.stat_sys_download);
    	    String progressText = download.getProgress() + "%";
    	    String progressMsg="";
    	    // A stopped task shows the stop text and no task count. Otherwise the message shows
    	    // the other running tasks, for example 3 entries in taskMap give "2" plus the
    	    // downloadingcount string. At 100% the download is marked as needing install.
    	    switch (download.getDownload_state()) {
			case Constans.STATUS_STOP:
				progressText = context.getString(R.string.stop);
				break;
			default:
				// 显示其余正在下载的任务数
				progressMsg = DownloadProviderManager.getInstance(context).getTaskMap().size()<2?"":DownloadProviderManager.getInstance(context).getTaskMap().size()-1+context.getString(R.string.downloadingcount);
				if(progressText.indexOf("100%")>-1){
					download.setDownload_state(Constans.STATUS_NEEDINSTALL);
				}
				break;
			}
    	    
    	    remoteviews.setTextViewText(R.id.msg, progressMsg);
    	    remoteviews.setTextViewText(R.id.progress_text, progressText);
    	    n.contentView = remoteviews;
    	    // The timestamp is narrowed to int and used as the PendingIntent request code.
    	    n.contentIntent = PendingIntent.getBroadcast(context, (int)n.when, gotoIntent(download), PendingIntent.FLAG_UPDATE_CURRENT);
    	    // Notifying with the font id replaces this font's earlier progress notification.
    	    notificationManager.notify(download.getFontID(), n);
    	}
    }

	/**
	 * Returns null when the font is not registered. In every entry created here, the stored id
	 * equals the key.
	 */
	private Integer getNotificationID(int softId) {
		NotificationInfo notificationinfo = notificationMap.get(softId);
		return (notificationinfo != null) ? notificationinfo.notificationId
				: null;
	}

	/**
	 * Removes the entry and, only when needRemoveStatusBar is true, cancels both the progress
	 * notification and any recorded failure notification.
	 */
	public synchronized void cancelDownloadNotification(int id,
			boolean needRemoveStatusBar) {
		Integer nid = getNotificationID(id);
		if (nid != null) {
			notificationMap.remove(nid);
			if (needRemoveStatusBar) {
				notificationManager.cancel(nid);
			}

			Integer errid = errNotificationMap.get(nid);
			if (errid != null && needRemoveStatusBar) {
				notificationManager.cancel(errid);
			}
		}
	}

	
    public void cancelNotification(int id) {
        notificationManager.cancel(id);
    }
   
    /**
     * Cancels each registered notification but leaves the entries in notificationMap.
     */
    public void cancelAllNotification() {
    	if(notificationMap != null){
    		Set<Integer>  idSet = notificationMap.keySet();
    		for (Integer integer : idSet) {
				cancelNotification(integer);
			}
    	}else{
    		return;
    	}
    }

	/**
	 * 下载完成通知
	 */
	public void downloadCompleteNotification(final int softId, String softName,
			String downloadRootDirectory, Download download) {
		// The ticker includes the font name, while the expanded content uses a fixed string. The
		// progress notification with the same id is cancelled, re-registered and replaced.
		String msg = res.getString(R.string.notification_download_complete_ticker, softName);
		
        Notification notification = new Notification(android.R.drawable.stat_sys_download_done,msg, System.currentTimeMillis());
        
        msg = res.getString(R.string.notification_download_complete_content);
        notification.setLatestEventInfo(context, softName, msg, null);
        // Sound is added only when the app's sound setting is on.
        if(FontApplication.getInstance().isSoundClick()){
        	notification.defaults=Notification.DEFAULT_SOUND;
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
    	notificationManager.cancel(softId);
    	
    	// The font id is the request code, so FLAG_UPDATE_CURRENT refreshes the extras of an
    	// existing intent for that font.
    	PendingIntent postIntent=PendingIntent.getBroadcast(context, softId, gotoIntent(download), PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = postIntent;
		notificationMap.put(softId, new NotificationInfo(softId, softName));
		notificationManager.notify(softId, notification);
    }

	/**
	 * 下载失败通知，同一任务只提示一次
	 */
	public synchronized void downloadFaultNotification(Integer taskId, String apkName,
			String errorMsg, Download download) {
		// A marker exists only if an earlier failure happened while the font was registered. An
		// unregistered font gets no marker, so each of its failures posts again.
		boolean flag = errNotificationMap.containsKey(taskId);
		if (!flag) {
			Notification notification = new Notification();
			notification.when = System.currentTimeMillis();
			notification.tickerText = res.getString(R.string.notification_download_fault_ticker, apkName);
			notification.icon = android.R.drawable.stat_notify_error;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.when = System.currentTimeMillis();
			// An empty or null errorMsg falls back to the default fault text.
			String msg = TextUtils.isEmpty(errorMsg) ? res.getString(R.string.notification_download_fault_content)
					: errorMsg;
			notificationManager.cancel(taskId);
			notification.setLatestEventInfo(context, apkName, msg, null);
			// Moves the font from the active map into the failure map, so progress updates stop
			// showing for it until it is registered again.
			Integer nid = getNotificationID(taskId);
			if (nid != null) {
				notificationMap.remove(taskId);
				errNotificationMap.put(taskId, nid);
			}
			PendingIntent postIntent = PendingIntent.getBroadcast(context, taskId, gotoIntent(download), PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = postIntent;
			notificationManager.notify(taskId, notification);
		}
	}

	/**
	 * Used with getBroadcast, so taps deliver this action to a receiver along with the Download.
	 */
	private Intent gotoIntent(Download download) {
		Intent intent = new Intent("PREVIEWACTIVITY_START");
		intent.putExtra("download", download);
		intent.putExtra("ABC", "YES");
		return intent;
	}

	/**
	 * Returns null, so the Service can only be started, not bound.
	 */
	public IBinder onBind(Intent i) {
		return null;
	}

    public void onCreate(){
        // Replaces any existing singleton; instances obtained earlier keep their own maps.
        instance = new ApkNotific(getApplicationContext());
        super.onCreate();
    }
    public void onStart(Intent intent,int startId){
    	super.onStart(intent, startId);
    }
	/**
	 * Holds the notification id read by getNotificationID, along with the display name.
	 */
	class NotificationInfo {
		@SuppressWarnings("unused")
		private int notificationId;
		@SuppressWarnings("unused")
		private String apkName;

		private NotificationInfo(int notificationId, String apkName) {
			this.notificationId = notificationId;
			this.apkName = apkName;
		}
	}

}
