/*
 * Static helpers for the ad code: creating the image cache folder on external storage, the current
 * day of the month, the network type through HelpUtil, and the screen size in pixels.
 */
package com.dalnobex.ad.util;

import android.content.Context;
import android.os.Environment;

import com.teltanex.fontmanage.util.HelpUtil;

import java.io.File;
import java.util.Calendar;

/**
 * SDK工具方法
 */
public class ManagetUtil {

    /**
     * 创建广告图片的缓存目录(和ToolUtils缓存广告图片的目录相同)
     */
    public static void initFile() {
        // The same folder ToolUtils saves images to; mkdirs also creates any missing parent
        // folders.
        File dir = new File(Environment.getExternalStorageDirectory() + "/ru_font/ad/");
        if (!dir.exists())
            dir.mkdirs();
    }

    /**
     * 当前是几号(每月的第几天)
     */
    public static int getDate() {
        // Ranges only from 1 to 31, so the same day in different months gives equal values.
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 网络状态：0 没有网络，1 wifi，2 手机网络
     */
    public static int checkNetWorkInfo(Context context) {
        return HelpUtil.checkNetWorkInfo(context);
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDisplayWidth(Context context) {
        // Width in the current orientation; DrawerLayoutMain takes two thirds of it.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
