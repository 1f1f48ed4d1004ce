/*
 * Thin wrapper over a caller-supplied SharedPreferences. Strings default to null, booleans to
 * false, and ints to a default the caller passes.
 */
package com.teltanex.fontmanage.util;

import android.content.SharedPreferences;

/**
 * SharedPreferences 的读写封装
 */
public class PreferencesHelper {

	private SharedPreferences sharedPreferences;

	public PreferencesHelper(SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences;
	}

	/**
	 * 未保存时返回null
	 */
	public String getString(String key) {
		return sharedPreferences.getString(key, null);
	}

	/**
	 * 未保存时返回false
	 */
	public boolean getBoolean(String key) {
		return sharedPreferences.getBoolean(key, false);
	}

	public int getInt(String key, int defValue) {
		return sharedPreferences.getInt(key, defValue);
	}

	public void put(String key, String value) {
		// Each put commits one key at once and blocks the calling thread until it is written.
		sharedPreferences.edit().putString(key, value).commit();
	}

	public void put(String key, boolean value) {
		sharedPreferences.edit().putBoolean(key, value).commit();
	}

	public void put(String key, int value) {
		sharedPreferences.edit().putInt(key, value).commit();
	}
}
