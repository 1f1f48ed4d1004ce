package com.teltanex.fontmanage.download;

import android.os.Handler;

import com.teltanex.fontmanage.model.Download;

/**
 * Callbacks a DownloadThread uses to report progress, completion and failure.
 */
public interface DownloadListener {

	/**
	 * 下载状态发生变化，百分比更新等
	 * 
	 * @param download 下载信息和状态的实体
	 * */
	public void onStateChanged(Download download);

	/**
	 * 下载完成
	 * 
	 * @param download 下载信息和状态的实体
	 * @param handler 用于回到界面线程的 Handler
	 */
	public void onComplete(Download download, Handler handler);

	/**
	 * Called when a download fails.
	 */
	public void onError(Download download);
}
