/*
 * Holds process-wide state shared between screens: a system info map, the current Download, an
 * install list, local languages, an ad list and three click flags. onCreate stores the instance in
 * a static field so getInstance can return it anywhere in the process. Fields are plain references
 * with no synchronization; getters return what was last set, or null and false before any setter
 * runs.
 */
package com.teltanex.fontmanage;

import android.app.Application;

import com.teltanex.fontmanage.model.Ad;
import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.model.Language;

import java.util.List;
import java.util.Map;

public class FontApplication extends Application {
	
	/**
	 * Stays null until setSystemInfoMap is called.
	 */
	private Map<String, String> systemInfoMap = null; 
	private Download download;
	private List<String> installList;
	/**
	 * The three flags start false and change only through their setters.
	 */
	private boolean isGoonClick;
	private boolean isSoundClick;
	private boolean isNotifyClick;
	
	private static FontApplication fontApplication;
	private List<Language> localLanguageList;
	private List<Ad> moreAdList;
	public List<String> getInstallList() {
		return installList;
	}

	public void setInstallList(List<String> installList) {
		this.installList = installList;
	}

	public Download getDownload() {
		return download;
	}

	public void setDownload(Download download) {
		this.download = download;
	}

	public void setSystemInfoMap(Map<String, String> systemInfoMap){
		this.systemInfoMap = systemInfoMap;
	}
	
	public Map<String, String> getSystemInfoMap(){
		return systemInfoMap;
	}

	public List<Language> getLocalLanguageList() {
		return localLanguageList;
	}

	public void setLocalLanguageList(List<Language> localLanguageList) {
		this.localLanguageList = localLanguageList;
	}

	public List<Ad> getMoreAdList() {
		return moreAdList;
	}

	public void setMoreAdList(List<Ad> moreAdList) {
		this.moreAdList = moreAdList;
	}

	public boolean isGoonClick() {
		return isGoonClick;
	}
	
	public void setGoonClick(boolean isGoonClick){
		this.isGoonClick =  isGoonClick;
		
	}

	public boolean isSoundClick() {
		return isSoundClick;
	}

	public void setSoundClick(boolean isSoundClick) {
		this.isSoundClick = isSoundClick;
	}

	public boolean isNotifyClick() {
		return isNotifyClick;
	}

	public void setNotifyClick(boolean isNotifyClick) {
		this.isNotifyClick = isNotifyClick;
	}

	/**
	 * Returns null until onCreate has run. Android creates the Application before any activity, so
	 * activity code sees the set value.
	 */
	public static FontApplication getInstance(){
		return fontApplication;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		fontApplication = this;
	}
}
