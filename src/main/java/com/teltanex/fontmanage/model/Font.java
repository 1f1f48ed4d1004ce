/*
 * Carries one font's metadata, such as name, pinyin name, server state, picture file names,
 * uploader, size, download count and language ID, and implements Parcelable so it can be passed in
 * a Parcel. writeToParcel emits the fifteen fields in declaration order, and CREATOR builds a
 * fresh Font and restores each field through its setter in exactly that order. Numeric fields
 * default to 0 and strings to null until set.
 */
package com.teltanex.fontmanage.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 字体信息：名称、状态、预览图和缩略图名字、上传人等
 */
public class Font implements Parcelable{
	/**
	 * 0 is the value for a Font built empty, including the one CREATOR starts from before reading
	 * the real id.
	 */
	private int id = 0;
	private String fontName;
	private String fontNamePinYin;
	// 服务器状态
	private int fontState = 0;
	private int isHeadOrGrid = 0;
	private int fontIsRecommend = 0;
	// 推荐预览图名字
	private String fontRecommendPic;
	// 预览图名字
	private String fontDownloadPreview;
	// 缩略图名字
	private String fontDownloadThum;
	
	private String uploadUsername;
	
	private String fontFile;
	
	/**
	 * Size and download count are kept as text, not numbers, so they are shown as stored and any
	 * arithmetic needs parsing first.
	 */
	private String fontSize;
	
	private String fontDownloadCount;
	
	/**
	 * clickDate is plain text too; nothing here parses or checks its format.
	 */
	private String clickDate;
	/**服务器 语言id*/
	private int languageId = 0;
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public String getFontNamePinYin() {
		return fontNamePinYin;
	}

	public void setFontNamePinYin(String fontNamePinYin) {
		this.fontNamePinYin = fontNamePinYin;
	}

	public int getFontState() {
		return fontState;
	}

	public void setFontState(int fontState) {
		this.fontState = fontState;
	}

	public String getFontFile() {
		return fontFile;
	}

	public void setFontFile(String fontFile) {
		this.fontFile = fontFile;
	}

	public int getIsHeadOrGrid() {
		return isHeadOrGrid;
	}

	public void setIsHeadOrGrid(int isHeadOrGrid) {
		this.isHeadOrGrid = isHeadOrGrid;
	}

	public int getFontIsRecommend() {
		return fontIsRecommend;
	}

	public void setFontIsRecommend(int fontIsRecommend) {
		this.fontIsRecommend = fontIsRecommend;
	}

	public String getFontRecommendPic() {
		return fontRecommendPic;
	}

	public void setFontRecommendPic(String fontRecommendPic) {
		this.fontRecommendPic = fontRecommendPic;
	}

	public String getFontDownloadPreview() {
		return fontDownloadPreview;
	}

	public void setFontDownloadPreview(String fontDownloadPreview) {
		this.fontDownloadPreview = fontDownloadPreview;
	}

	public String getFontDownloadThum() {
		return fontDownloadThum;
	}

	public void setFontDownloadThum(String fontDownloadThum) {
		this.fontDownloadThum = fontDownloadThum;
	}

	public String getUploadUsername() {
		return uploadUsername;
	}

	public void setUploadUsername(String uploadUsername) {
		this.uploadUsername = uploadUsername;
	}

	public String getFontSize() {
		return fontSize;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public String getFontDownloadCount() {
		return fontDownloadCount;
	}

	public void setFontDownloadCount(String fontDownloadCount) {
		this.fontDownloadCount = fontDownloadCount;
	}
	public String getClickDate() {
		return clickDate;
	}

	public void setClickDate(String clickDate) {
		this.clickDate = clickDate;
	}

	public int getLanguageId() {
		return languageId;
	}

	public void setLanguageId(int languageId) {
		this.languageId = languageId;
	}

	/**
	 * Lists all fifteen fields for logging; null strings print as null.
	 */
	@Override
	public String toString() {
		return "Font [id=" + id + ", fontName=" + fontName
				+ ", fontNamePinYin=" + fontNamePinYin + ", fontState="
				+ fontState + ", isHeadOrGrid=" + isHeadOrGrid
				+ ", fontIsRecommend=" + fontIsRecommend
				+ ", fontRecommendPic=" + fontRecommendPic
				+ ", fontDownloadPreview=" + fontDownloadPreview
				+ ", fontDownloadThum=" + fontDownloadThum + ", uploadUsername="
				+ uploadUsername + ", fontFile=" + fontFile + ", fontSize="
				+ fontSize + ", fontDownloadCount=" + fontDownloadCount
				+ ", clickDate=" + clickDate + ", languageId=" + languageId
				+ "]";
	}
	/**
	 * 0 means the Parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format: CREATOR must read the same type at each position, so a
		// new field has to be added at the same place in both methods.
		dest.writeInt(id);
		dest.writeString(fontName);
		dest.writeString(fontNamePinYin);
		dest.writeInt(fontState);
		dest.writeInt(isHeadOrGrid);
		dest.writeInt(fontIsRecommend);
		dest.writeString(fontRecommendPic);
		dest.writeString(fontDownloadPreview);
		dest.writeString(fontDownloadThum);
		dest.writeString(uploadUsername);
		dest.writeString(fontFile);
		dest.writeString(fontSize);
		dest.writeString(fontDownloadCount);
		dest.writeString(clickDate);
		// languageId goes last as an int, so CREATOR's final readInt takes it.
		dest.writeInt(languageId);
	}
	
	/**
	 * Parcel finds this public static CREATOR by name to rebuild Font objects and arrays.
	 */
	public static final Parcelable.Creator<Font> CREATOR = new Parcelable.Creator<Font>() {
		@Override
		public Font[] newArray(int size) {
			return new Font[size];
		}
		@Override
		public Font createFromParcel(Parcel source) {
			// Reads strictly in write order; swapping the fontName and fontNamePinYin reads, for
			// example, would silently exchange the two names, as both are strings.
			Font font = new Font();
			font.setId(source.readInt());
			font.setFontName(source.readString());
			font.setFontNamePinYin(source.readString());
			// Three int reads in a row restore fontState, isHeadOrGrid and fontIsRecommend in that
			// order.
			font.setFontState(source.readInt());
			font.setIsHeadOrGrid(source.readInt());
			font.setFontIsRecommend(source.readInt());
			font.setFontRecommendPic(source.readString());
			font.setFontDownloadPreview(source.readString());
			font.setFontDownloadThum(source.readString());
			font.setUploadUsername(source.readString());
			font.setFontFile(source.readString());
			font.setFontSize(source.readString());
			font.setFontDownloadCount(source.readString());
			font.setClickDate(source.readString());
			font.setLanguageId(source.readInt());
			return font;
		}	
	};

}
