/*
 * One language category, with its server id, display name, a font count and a font list. It is
 * passed between activities as a Parcelable: int, string, int, then a typed list of Font, read
 * back through CREATOR.
 */
package com.teltanex.fontmanage.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 语言分类：ID、名称、字体数量及其字体列表，由服务器 JSON 读入
 */
public class Language implements Parcelable{
	/**服务器 语言id*/
	private int id = 0;
	private String languageName;
	/**
	 * Set on its own and not derived from the list size, so the two can differ.
	 */
	private int languageChildCount = 0;
	private List<Font> languageChildList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLanguageName() {
		return languageName;
	}

	public void setLanguageName(String languageName) {
		this.languageName = languageName;
	}

	public int getLanguageChildCount() {
		return languageChildCount;
	}

	public void setLanguageChildCount(int languageChildCount) {
		this.languageChildCount = languageChildCount;
	}

	public List<Font> getLanguageChildList() {
		return languageChildList;
	}

	public void setLanguageChildList(List<Font> languageChildList) {
		this.languageChildList = languageChildList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 写入顺序须与 CREATOR 的读取顺序一致
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(languageName);
		dest.writeInt(languageChildCount);
		// Writes each Font through its own writeToParcel, and CREATOR rebuilds the fonts with
		// Font.CREATOR.
		dest.writeTypedList(languageChildList);
	}

	public static final Parcelable.Creator<Language> CREATOR = new Parcelable.Creator<Language>() {
		@Override
		public Language[] newArray(int size) {
			return new Language[size];
		}
		@Override
		public Language createFromParcel(Parcel source) {
			// Restores the fields through the setters in the same sequence they were written.
			Language language = new Language();
			language.setId(source.readInt());
			language.setLanguageName(source.readString());
			language.setLanguageChildCount(source.readInt());
			// A null list is written as -1 and read back as null.
			language.setLanguageChildList(source.createTypedArrayList(Font.CREATOR));
			return language;
		}
	};

}
