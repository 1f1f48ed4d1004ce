/*
 * Describes a font download, both in progress and completed, and implements Parcelable so an
 * instance can pass between Android components in a Parcel. Its eleven fields are written to the
 * Parcel in a fixed order, and CREATOR rebuilds a new instance by reading them back through the
 * setters in that same order. The nested Language travels as its own Parcelable.
 */
package com.teltanex.fontmanage.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 下载中和下载完成后的字体对象
 * 
 *
 */
public class Download implements Parcelable{
	/**字体ID*/
	private int fontID;
	/**下载状态*/
	private int  download_state;
	/**下载总字节*/
	private long totalByte;
	/**apk名*/
	private String apkName;
	/**字体文件名字*/
	private String fontFileName;
	/**语言*/
	private Language language;
	
	/**正在下载的 已下载的字节*/
	private long CurrentByte;
	/**正在下载的 tmpAPK临时存放路径*/
	private String tmpAPKPath;
	/**正在下载的 进度*/
	private int progress = 0;
	/**手机出厂directory字体文件名  用于安装*/
	private String defaultMobilePhoneFont;
	/**手机出厂directory字体Apk名  用于安装*/
	private String defaultMobilePhoneFontApk;
	
	
	public int getFontID() {
		return fontID;
	}

	public void setFontID(int fontID) {
		this.fontID = fontID;
	}

	public int getDownload_state() {
		return download_state;
	}

	public void setDownload_state(int download_state) {
		this.download_state = download_state;
	}

	public long getTotalByte() {
		return totalByte;
	}

	public void setTotalByte(long totalByte) {
		this.totalByte = totalByte;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public String getFontFileName() {
		return fontFileName;
	}

	public void setFontFileName(String fontFileName) {
		this.fontFileName = fontFileName;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public long getCurrentByte() {
		return CurrentByte;
	}

	/**
	 * The field name starts with a capital letter, so the assignment needs no this prefix to tell
	 * it from the parameter currentByte.
	 */
	public void setCurrentByte(long currentByte) {
		CurrentByte = currentByte;
	}

	public String getTmpAPKPath() {
		return tmpAPKPath;
	}

	public void setTmpAPKPath(String tmpAPKPath) {
		this.tmpAPKPath = tmpAPKPath;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getDefaultMobilePhoneFont() {
		return defaultMobilePhoneFont;
	}
	public void setDefaultMobilePhoneFont(String defaultMobilePhoneFont) {
		this.defaultMobilePhoneFont = defaultMobilePhoneFont;
	}

	public String getDefaultMobilePhoneFontApk() {
		return defaultMobilePhoneFontApk;
	}

	public void setDefaultMobilePhoneFontApk(String defaultMobilePhoneFontApk) {
		this.defaultMobilePhoneFontApk = defaultMobilePhoneFontApk;
	}

	@Override
	public String toString() {
		return "Download [fontID=" + fontID + ", download_state="
				+ download_state + ", totalByte=" + totalByte + ", apkName="
				+ apkName + ", fontFileName=" + fontFileName + ", language="
				+ language + ", CurrentByte=" + CurrentByte + ", tmpAPKPath="
				+ tmpAPKPath + ", progress=" + progress
				+ ", defaultMobilePhoneFont=" + defaultMobilePhoneFont
				+ ", defaultMobilePhoneFontApk=" + defaultMobilePhoneFontApk
				+ "]";
	}

	/**
	 * Returns 0 because no field is a file descriptor, which is the only special content this flag
	 * signals.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 写入顺序须与 CREATOR 的读取顺序一致
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Ints, longs and strings use their matching typed calls; reading totalByte back with
		// readInt, for example, would shift every later field.
		dest.writeInt(fontID);
		dest.writeInt(download_state);
		dest.writeLong(totalByte);
		dest.writeString(apkName);
		dest.writeString(fontFileName);
		// Writes the Language with its class name, so the reader needs a class loader that can
		// find Language; a null language is written too and comes back null.
		dest.writeParcelable(language, flags);
		dest.writeLong(CurrentByte);
		dest.writeString(tmpAPKPath);
		dest.writeInt(progress);
		dest.writeString(defaultMobilePhoneFont);
		dest.writeString(defaultMobilePhoneFontApk);
	}
	/**
	 * Parcel looks up this public static field to recreate Download objects and typed arrays of
	 * them.
	 */
	public static final Parcelable.Creator<Download> CREATOR = new Parcelable.Creator<Download>() {
		@Override
		public Download[] newArray(int size) {
			return new Download[size];
		}
		@Override
		public Download createFromParcel(Parcel source) {
			// Starts from the no-argument constructor, so progress begins at 0 until the parcelled
			// value replaces it.
			Download down = new Download();
			down.setFontID(source.readInt());
			down.setDownload_state(source.readInt());
			down.setTotalByte(source.readLong());
			down.setApkName(source.readString());
			down.setFontFileName(source.readString());
			// Language's own class loader is passed because the framework's default loader may not
			// find app classes when the Parcel is read.
			down.setLanguage((Language)source.readParcelable(Language.class.getClassLoader()));
			down.setCurrentByte(source.readLong());
			down.setTmpAPKPath(source.readString());
			down.setProgress(source.readInt());
			down.setDefaultMobilePhoneFont(source.readString());
			down.setDefaultMobilePhoneFontApk(source.readString());
			return down;
		}
		
	};
	
}
