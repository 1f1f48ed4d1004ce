/*
 * Performs app start-up work in a fixed order inside the constructor. It restarts the ApkNotific
 * service, stores device info, refreshes the installed-font list, applies settings (writing
 * defaults on first run) and creates the font and thumbnail cache folders. It then posts a task to
 * the given handler. When a network is available, that task restores interrupted downloads by
 * rebuilding Download records from local language data, updating them in AppDBHelp, registering
 * notifications and handing them to DownloadProviderManager. languageListToDownloadList turns
 * Language entries into those Download records.
 */
package com.teltanex.fontmanage.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.teltanex.fontmanage.AdViewInit;
import com.teltanex.fontmanage.FontApplication;
import com.teltanex.fontmanage.download.ApkNotific;
import com.teltanex.fontmanage.download.DownloadProviderManager;
import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;
import com.dalnobex.ad.model.TeltanexPre;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FontInit{
	
	private Context context;
	
	public FontInit(final Context context,Handler handler){
		//启动服务
		context.stopService(new Intent(context, ApkNotific.class));
		context.startService(new Intent(context, ApkNotific.class));
		this.context = context;
		// getSetting must run before initFile, because initFile's folders are placed by getSDPath,
		// which reads the download-path setting that getSetting writes on first run.
		getSystemInfo();
		/**拿去最新安装过的字体*/
		HelpUtil.getInstallList(context);
		//初始化设置
		getSetting();
		//创建缓存目录
		initFile();
		// The resume work is posted to the handler, so it runs after the constructor returns, on
		// that handler's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A return value of 0 is treated as no network, and then nothing is resumed.
				if(HelpUtil.checkNetWorkInfo(context) != 0){
					// 先放本地数据  后启动需要下载的继续下载
					TeltanexPre.getInstance(context).saveInt("jieguo",
							AdViewInit.getRDate());
					//加载本地数据
					List<Language> localLanguageList = HelpUtil.loadLocalData(context);
					//检测有没有任务正在下载
					List<Download> downloadList = AppDBHelp.getInstance(context).getDownloadByFontID(null, new int[]{Constans.STATUS_DOWNLOADING});
					// Only the first DOWNLOADING record is resumed, and the waiting queue below is
					// restored only when such a record exists.
					if(downloadList != null && downloadList.size() > 0){
						Download download = downloadList.get(0);
						if(DownloadProviderManager.getInstance(context).getTaskMap() != null){
							// If the download manager already tracks this font, the task is still
							// live and nothing is redone. Otherwise every task entry is cleared
							// before rebuilding.
							if(!DownloadProviderManager.getInstance(context).getTaskMap().containsKey(download.getFontID())){
								DownloadProviderManager.getInstance(context).getTaskMap().clear();
								if(download !=null){
									List<Font> fontIDList = new ArrayList<Font>();
									Font font = new Font();
									font.setId(download.getFontID());
									fontIDList.add(font);
									// A one-element list holding a Font with the stored ID is used
									// to find the matching local Language entry.
									List<Language> languageList = HelpUtil.findLocalDataByFlag(localLanguageList, fontIDList, 1);
									List<Download> resumeDownloadList = languageListToDownloadList(languageList,Constans.STATUS_DOWNLOADING);
									if(resumeDownloadList != null && resumeDownloadList.size() > 0){
										Download resumeDownload = resumeDownloadList.get(0);
										//初始化操作  更新数据库
										AppDBHelp.getInstance(context).updateDownload(resumeDownload);
										//注册通知栏
										ApkNotific.getInstance(context).registNotification(resumeDownload);
										//开始下载方法
										DownloadProviderManager.getInstance(context).requestDownload(resumeDownload);
									}
								}
								//下载队列数据
								List<Font> waitingFontList = AppDBHelp.getInstance(context).getUnDownlaod();
								//等待下载的字体ID
								List<Language> languageList ;
								// The waiting queue from the database is matched against local
								// data in the same way, and each match is re-queued with
								// STATUS_WATTING.
								languageList = HelpUtil.findLocalDataByFlag(localLanguageList,waitingFontList,1);
								AppDBHelp.getInstance(context).getTotalByteByID(1);
								List<Download> waitingDownloadList = languageListToDownloadList(languageList, Constans.STATUS_WATTING);
								if(waitingDownloadList != null && waitingDownloadList.size() > 0){
									for(Download waitingDownload : waitingDownloadList){
										//初始化操作  更新数据库
										AppDBHelp.getInstance(context).updateDownload(waitingDownload);
										//注册通知栏
										ApkNotific.getInstance(context).registNotification(waitingDownload);
										//更新通知栏
										ApkNotific.getInstance(context).updateDownloadingAtStatusBar(waitingDownload);
										// For each waiting item, the database update, notification
										// registration and status-bar update all happen before the
										// download is requested.
										DownloadProviderManager.getInstance(context).requestDownload(waitingDownload);
									}
								}
							}
						}
					}
				}
			}
		});
	}
	
	private void initFile() {
		File file = FileUtil.newFile(context, Constans.CACHADOWMLOADFONTPATH, "");
		// newFile with an empty name returns the directory object, never null, so file can be
		// dereferenced here.
		Log.i("", "hel:"+file.getAbsolutePath());
		FileUtil.newFile(context, Constans.CACHATHUMPICPATH, "");
	}
	

	private void getSystemInfo(){
		HashMap<String, String> hashMap = new HashMap<String, String>();
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId can return null or an empty string. Only a non-empty ID is stored under
		// "IMEI", and the new map replaces whatever the application held.
		String imei = telephonyManager.getDeviceId();//imei
		 if(!TextUtils.isEmpty(imei)){  
			 hashMap.put("IMEI", imei);
         }
		 FontApplication.getInstance().setSystemInfoMap(hashMap);
	}
	
	
	/**
	 * 设置状态
	 */
	private void getSetting(){
		PreferencesHelper runPreferences = new PreferencesHelper(context.getSharedPreferences(Constans.RUN_PREFRERENCESNAME, Context.MODE_PRIVATE));
		boolean isrun = runPreferences.getBoolean(Constans.RUN_PREFRERENCESKEY);
		// A false run-state flag means first run. The defaults turn on continue, silent, notify
		// and the external download path, and turn the picture cache off.
		if(!isrun){
			//第一次运行
			 PreferencesHelper preferencesHelper = new PreferencesHelper(context.getSharedPreferences(Constans.SETTINGSENIOR_PREFRERENCESNAME, Context.MODE_PRIVATE));
			 preferencesHelper.put(Constans.SETTINGSENIOR_ISGOON_PREFRERENCESKEY, true);
			 preferencesHelper.put(Constans.SETTINGSENIOR_ISSILENT_PREFRERENCESKEY, true);
			 preferencesHelper.put(Constans.SETTINGSENIOR_ISNOTIFY_PREFRERENCESKEY, true);
			 preferencesHelper.put(Constans.SETTINGSENIOR_DOWNLOADPATH_PREFRERENCESKEY, true);
			 preferencesHelper.put(Constans.SETTINGSENIOR_PICCACHE_PREFRERENCESKEY, false);
			 
		}
		PreferencesHelper preferencesHelper = new PreferencesHelper(context.getSharedPreferences(Constans.SETTINGSENIOR_PREFRERENCESNAME, Context.MODE_PRIVATE));
		// These flags are only ever set to true here; a false setting leaves the application's
		// current value unchanged.
		if(preferencesHelper.getBoolean(Constans.SETTINGSENIOR_ISGOON_PREFRERENCESKEY)){
			FontApplication.getInstance().setGoonClick(true);
		}
		if(preferencesHelper.getBoolean(Constans.SETTINGSENIOR_ISSILENT_PREFRERENCESKEY)){
			FontApplication.getInstance().setSoundClick(true);
		}
		if(preferencesHelper.getBoolean(Constans.SETTINGSENIOR_ISNOTIFY_PREFRERENCESKEY)){
			FontApplication.getInstance().setNotifyClick(true);
		}
	}	
	
	/**可优化--   LanguageList是否应该有为空情况*/
	private List<Download> languageListToDownloadList(List<Language> languageList,int download_state){
		// Returns an empty list, never null, for null or empty input.
		List<Download> downloadList = new ArrayList<Download>();
		if(languageList != null && languageList.size() > 0){
			for(Language language : languageList){
				Download download = new Download();
				// Only the first child of each Language is used, so every entry needs at least one
				// child.
				download.setFontID(language.getLanguageChildList().get(0).getId());
				if(download.getFontID() < 0){//说明是默认手机字体
					download.setDefaultMobilePhoneFont(language.getLanguageChildList().get(0).getFontName());
					download.setDefaultMobilePhoneFontApk(language.getLanguageChildList().get(0).getFontFile());
				}
				download.setTotalByte(AppDBHelp.getInstance(context).getTotalByteByID(download.getFontID()));//获取下载总字节  从数据库
				download.setDownload_state(download_state); 
				// Every ".apk" occurrence is removed from the name, so "abc.apk" becomes "abc".
				download.setFontFileName(language.getLanguageChildList().get(0).getFontFile().replace(".apk", ""));
				download.setLanguage(language);
				downloadList.add(download);
			}
		}
		return downloadList;
	}
}
