/*
 * Data holder for one push entry, with getters only. The fields are filled by Gson from the stored
 * JSON list, so their names must match the JSON keys.
 */
package com.dalnobex.ad.model;

/**
 * 一条push应用信息，由Gson从服务器返回的push列表解析
 */
public class PushModel {
    private String wallpaperName;          //应用名称
    private String wallpaperIconURL;       //图标地址
    /**
     * OnRunDownloadService skips this value when it is null or empty.
     */
    private String wallpaperBannerPic;     //banner图片地址，没有时为空
    private String wallpaperDownloadURL;   //下载地址(market://...)
    private String wallpaperPackageName;   //包名
    private String wallpaperApkName;       //apk文件名
    private String wallpaperDesc;          //描述
    private boolean top;                   //是否置顶

    public String getWallpaperName() {
        return wallpaperName;
    }

    public String getWallpaperIconURL() {
        return wallpaperIconURL;
    }

    public String getWallpaperBannerPic() {
        return wallpaperBannerPic;
    }

    public String getWallpaperDownloadURL() {
        return wallpaperDownloadURL;
    }

    public String getWallpaperPackageName() {
        return wallpaperPackageName;
    }

    public String getWallpaperApkName() {
        return wallpaperApkName;
    }

    public String getWallpaperDesc() {
        return wallpaperDesc;
    }

    public boolean isTop() {
        return top;
    }
}
