/*
 * Opens PreviewActivity for the Download in a PREVIEWACTIVITY_START broadcast, closing any open
 * preview first; unlike InstallReceiver it runs on every device.
 */
package com.teltanex.fontmanage.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.teltanex.fontmanage.PreviewActivity;
import com.teltanex.fontmanage.model.Download;

/**
 * 预览事件
 *
 */
public class NotificationReceiver extends BroadcastReceiver {

	/** 开启预览事件 */
	static final String action_startpreview = "PREVIEWACTIVITY_START";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
	      if(intent.getAction().equals(action_startpreview)){
            	if(null!=PreviewActivity.pa){
            		PreviewActivity.pa.finish();
            	}
            	
            	Intent i = new Intent(context, PreviewActivity.class);
            	Bundle bundle = intent.getExtras();
            	// Setting the app class loader lets getParcelable rebuild the Download object from
            	// the bundle.
            	bundle.setClassLoader(Download.class.getClassLoader());
            	i.putExtra("download", (Download)bundle.getParcelable("download"));
            	i.putExtra("ABC", "YES");
            	// Needed because the activity is started from a receiver context rather than an
            	// activity.
            	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	context.startActivity(i);
            }
	}

}
