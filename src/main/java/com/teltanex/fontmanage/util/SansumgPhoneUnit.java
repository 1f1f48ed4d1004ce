/*
 * Detects a Samsung device by Build manufacturer and opens the system display settings.
 */
package com.teltanex.fontmanage.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * 三星手机：字体安装后到系统设置里选择字体
 */
public class SansumgPhoneUnit {

	public static boolean isSamungPhone() {
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/**
	 * 打开手机的字体设置（显示设置），可从广播接收者的context调用
	 */
	public static void goToSet(Context context) {
		Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
		// NEW_TASK is required when the activity is started from a context that is not an
		// activity, such as a receiver.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
