/*
 * Holds one advertised app as seven string fields, such as package name, icon and download
 * addresses and banner picture, each with a plain getter and setter.
 */
package com.teltanex.fontmanage.model;

/**
 * Setters store values as given with no checks, so any field, the download URL for example, stays
 * null until something sets it.
 */
public class Ad {
	/** 软件包名 */
	private String wallpaperPackageName;
	/** 软件apk包名 */
	private String wallpaperApkName;
	/** 软件图标地址 */
	private String wallpaperIconURL;
	/** 软件名称 */
	private String wallpaperName;
	/** 软件特色描述 */
	private String wallpaperDesc;
	/** 软件apk完整下载地址 */
	private String wallpaperDownloadURL;
	/** 广告图  */
	private String wallpaperBannerPic;
	
	/**
	 * The banner accessors come first here, but toString still prints the banner picture last,
	 * after the download URL.
	 */
	public String getWallpaperBannerPic() {
		return wallpaperBannerPic;
	}

	public void setWallpaperBannerPic(String wallpaperBannerPic) {
		this.wallpaperBannerPic = wallpaperBannerPic;
	}

	public String getWallpaperPackageName() {
		return wallpaperPackageName;
	}

	public void setWallpaperPackageName(String wallpaperPackageName) {
		this.wallpaperPackageName = wallpaperPackageName;
	}

	public String getWallpaperApkName() {
		return wallpaperApkName;
	}

	public void setWallpaperApkName(String wallpaperApkName) {
		this.wallpaperApkName = wallpaperApkName;
	}

	public String getWallpaperIconURL() {
		return wallpaperIconURL;
	}

	public void setWallpaperIconURL(String wallpaperIconURL) {
		this.wallpaperIconURL = wallpaperIconURL;
	}

	public String getWallpaperName() {
		return wallpaperName;
	}

	public void setWallpaperName(String wallpaperName) {
		this.wallpaperName = wallpaperName;
	}

	public String getWallpaperDesc() {
		return wallpaperDesc;
	}

	public void setWallpaperDesc(String wallpaperDesc) {
		this.wallpaperDesc = wallpaperDesc;
	}

	public String getWallpaperDownloadURL() {
		return wallpaperDownloadURL;
	}

	public void setWallpaperDownloadURL(String wallpaperDownloadURL) {
		this.wallpaperDownloadURL = wallpaperDownloadURL;
	}

	/**
	 * Prints every field in declaration order; a null field appears as the text null, since string
	 * concatenation converts it that way.
	 */
	@Override
	public String toString() {
		return "Ad [wallpaperPackageName=" + wallpaperPackageName
				+ ", wallpaperApkName=" + wallpaperApkName
				+ ", wallpaperIconURL=" + wallpaperIconURL + ", wallpaperName="
				+ wallpaperName + ", wallpaperDesc=" + wallpaperDesc
				+ ", wallpaperDownloadURL=" + wallpaperDownloadURL
				+ ", wallpaperBannerPic=" + wallpaperBannerPic + "]";
	}

}
