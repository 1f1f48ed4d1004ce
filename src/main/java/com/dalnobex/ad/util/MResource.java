/*
 * Looks up resources by name in the calling package and reads string values from the application's
 * manifest meta-data. Both methods return a fallback, 0 or null, instead of throwing.
 */
package com.dalnobex.ad.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 按名字取资源id，读取manifest里的meta-data
 */
public class MResource {

    /**
     * @param type 资源类型，如 "layout"、"id"、"string"、"drawable"
     * @return 资源id，找不到时为0
     */
    public static int getIdByName(Context context, String type, String name) {
        // getIdentifier returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 读取application的meta-data，没有时返回null
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; getString also gives null for a
            // key that is missing or not a string.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
