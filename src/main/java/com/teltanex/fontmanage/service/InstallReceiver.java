/*
 * Reacts to package add and remove broadcasts and to a preview action, but only when
 * SansumgPhoneUnit.isSamungPhone returns true. Install and removal change the stored state of a
 * known package in AppDBHelp and refresh the main list when MainActivity.ma is set; the preview
 * action reopens PreviewActivity with a Download taken from the extras.
 */
package com.teltanex.fontmanage.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.teltanex.fontmanage.MainActivity;
import com.teltanex.fontmanage.PreviewActivity;
import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.util.AppDBHelp;
import com.teltanex.fontmanage.util.Constans;
import com.teltanex.fontmanage.util.SansumgPhoneUnit;

/**
 * 应用安装、卸载、添加事件
 *
 */
public class InstallReceiver extends BroadcastReceiver {

	/** app添加事件 */
	static final String action_appadd = "android.intent.action.PACKAGE_ADDED";
	
	/** app删除事件 */
	static final String action_appremove = "android.intent.action.PACKAGE_REMOVED";
	
	/** 开启预览事件 */
	static final String action_startpreview = "PREVIEWACTIVITY_START";
	
	@Override
	public void onReceive(Context context, Intent intent) {

		 if(SansumgPhoneUnit.isSamungPhone()){
	          //去掉"package:"前缀
	          String packageName = intent.getData() == null ? null : intent.getDataString().substring(8);
		       Log.v("", "packageName:"+packageName);
	          //安装后更新状态
	          if (intent.getAction().equals(action_appadd)) {
				// Only packages already recorded in AppDBHelp change state; others still trigger
				// the list refresh below.
				boolean isExist = AppDBHelp.getInstance(context).isExists(packageName);
				if(isExist){
					AppDBHelp.getInstance(context).saveInStanllStateDownload(packageName,Constans.STATUS_OPEN);
					SansumgPhoneUnit.goToSet(context);
				}
				
	               if (MainActivity.ma != null) {
	            	   MainActivity.ma.upDateAllListView();
	                }
	
	            }else if (intent.getAction().equals(action_appremove)) {
	                //卸载掉后状态更改为下载完成
	            	boolean isExist = AppDBHelp.getInstance(context).isExists(packageName);
	            	if(isExist){
	            		// After removal the record is set to STATUS_NEEDINSTALL rather than
	            		// deleted.
	            		AppDBHelp.getInstance(context).saveInStanllStateDownload(packageName,Constans.STATUS_NEEDINSTALL);
	            	}	
				     if (MainActivity.ma != null) {
			        	   MainActivity.ma.upDateAllListView();
					}
	            }else if(intent.getAction().equals(action_startpreview)){
	            	if(null!=PreviewActivity.pa){
	            		PreviewActivity.pa.finish();
	            	}
	            	Intent i = new Intent(context, PreviewActivity.class);
	            	Bundle bundle = intent.getExtras();
	            	// Download is an app class, so the bundle needs the app class loader to
	            	// unmarshal the parcelable.
	            	bundle.setClassLoader(Download.class.getClassLoader());
	            	i.putExtra("download", (Download)bundle.getParcelable("download"));
	            	i.putExtra("ABC", "YES");
	            	// A receiver context has no activity task, so FLAG_ACTIVITY_NEW_TASK is
	            	// required to start the activity.
	            	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            	if(null!=PreviewActivity.pa){
	            		PreviewActivity.pa.finish();
	            	}
	            	context.startActivity(i);
	            }
	      }
		   
	    
	}
}
