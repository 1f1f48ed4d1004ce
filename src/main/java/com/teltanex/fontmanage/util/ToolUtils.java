/*
 * Reports the system locale as language_country and manages the ad image cache folder on external
 * storage, checking for, loading and saving files there by name.
 */
package com.teltanex.fontmanage.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * 系统语言和广告图片的本地缓存
 */
public class ToolUtils {

	//广告图片缓存目录
	private static final String ADPICPATH = "/ru_font/ad/";

	/**
	 * 系统语言，如 zh_CN、en_US
	 */
	public static String getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// An empty country still adds the underscore, so a bare en locale gives en_.
		return locale.getLanguage() + "_" + locale.getCountry();
	}

	public static boolean isSDcardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private static File getImageFile(String fileName) {
		return new File(Environment.getExternalStorageDirectory() + ADPICPATH, fileName);
	}

	public static boolean isFileExist(Context context, String fileName) {
		// True only when storage is mounted and the named file exists.
		return isSDcardExist() && getImageFile(fileName).exists();
	}

	public static Drawable getLocalImage(Context context, String fileName) {
		return Drawable.createFromPath(getImageFile(fileName).getAbsolutePath());
	}

	/**
	 * 保存图片，返回保存的路径
	 */
	public static String saveImage(Context context, String fileName, InputStream is) {
		File file = getImageFile(fileName);
		// Creates the cache folder when it is missing and does nothing when it already exists.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.close();
		} catch (IOException e) {
			LogUtil.e(e.getMessage());
			// A failed copy deletes the partial file; the path below is returned either way.
			file.delete();
		}
		return file.getAbsolutePath();
	}
}
