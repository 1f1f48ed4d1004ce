/*
 * Logs at error level under one fixed tag; a null message prints as the text null.
 */
package com.teltanex.fontmanage.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {

	private static final String TAG = "fontmanage";

	/**
	 * 输出错误日志，msg可以为null
	 */
	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
