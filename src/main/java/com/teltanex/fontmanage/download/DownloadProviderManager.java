/*
 * Coordinates font downloads through one shared instance. requestDownload queues a
 * DownloadItemThread on a single-thread executor; that item derives the font id and file paths
 * from the first font and calls startDownload. startDownload records a DownloadThread in taskMap
 * and runs it on the executor thread. The DownloadThread reports back through
 * DownloadListenerImpl: completion renames, unzips, saves and notifies, while failure cleans up
 * files and notifies. UI updates are posted through a Handler to the PreviewActivity set with
 * setActivity, and MainActivity.ma's lists are refreshed on requests, pauses, completions and
 * errors.
 */
package com.teltanex.fontmanage.download;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.teltanex.fontmanage.FontApplication;
import com.teltanex.fontmanage.MainActivity;
import com.teltanex.fontmanage.PreviewActivity;
import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.util.AppDBHelp;
import com.teltanex.fontmanage.util.Constans;
import com.teltanex.fontmanage.util.FileUtil;
import com.teltanex.fontmanage.util.HelpUtil;
import com.teltanex.fontmanage.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadProviderManager {

	/**
	 * One worker thread, so only one download runs at a time and later requests wait in the queue.
	 */
	private ExecutorService service = Executors.newFixedThreadPool(1);

	/**
	 * Maps font id to its running DownloadThread. Entries are added in startDownload and removed
	 * on completion, failure or removeTaskMap; ApkNotific reads its size for the task count.
	 */
	private HashMap<Integer, DownloadThread> taskMap = new HashMap<Integer, DownloadThread>();

	private static DownloadProviderManager instance;

	private DownloadListener listener;

	private Activity activity;

	private ApkNotific apkNotification;

	/**
	 * False while downloadComplete renames and unzips; set back to true on every exit path.
	 */
	public boolean isTTFunZipComplete = true;

	/**
	 * The no-arg Handler binds to the current thread's Looper, so the first getInstance call must
	 * come from a thread with a Looper for posts to reach the UI.
	 */
	private DownloadProviderManager(Context context) {
		this.mContext = context;

		listener = new DownloadListenerImpl();

		// The notifier is created here only if notifications are enabled now; the completion and
		// fault paths create it later if the setting changes.
		if (FontApplication.getInstance().isNotifyClick()) {
			apkNotification = ApkNotific.getInstance(context);
		}

		handler = new Handler();
	}

	public HashMap<Integer, DownloadThread> getTaskMap() {
		return taskMap;
	}

	public void setTaskMap(HashMap<Integer, DownloadThread> taskMap) {
		this.taskMap = taskMap;
	}

	/**
	 * Only the first caller's context is kept.
	 */
	public static synchronized DownloadProviderManager getInstance(
			Context context) {
		if (instance == null)
			instance = new DownloadProviderManager(context);
		return instance;
	}

	public void requestDownload(Download download) {
		synchronized (taskMap) {
			// Entries appear only when an item reaches startDownload, so this check sees tasks
			// that are already running.
			if (download != null && !taskMap.containsKey(download.getFontID())) {
				Thread downT = new DownloadItemThread(download);

				service.execute(downT);
			}
		}
		if (MainActivity.ma != null) {
			MainActivity.ma.upDateAllListView();
		}
	}

	/**
	 * Calling run directly executes the download on the current thread, which is the executor
	 * worker when the call comes through requestDownload.
	 */
	public void startDownload(Download download) {
		DownloadThread downloadthread = new DownloadThread(mContext, handler,
				download);

		downloadthread.setDownloadListener(listener);

		taskMap.put(download.getFontID(), downloadthread);

		downloadthread.run();
	}

	/**
	 * Only sets the pause flag; the entry stays in taskMap.
	 */
	public void pauseDownload(Download download) {
		if (taskMap.containsKey(download.getFontID())) {
			DownloadThread thread = taskMap.get(download.getFontID());
			if (thread != null)
				thread.setPause(true);
		}
		if (MainActivity.ma != null) {
			MainActivity.ma.upDateAllListView();
		}
	}

	private void downloadComplete(Download download, Handler handler) {
		isTTFunZipComplete = false;

		// Swaps the extension, for example "/ru_font/font/abc.tmp" becomes
		// "/ru_font/font/abc.apk"; both paths are relative to the SD path.
		String filePath = download.getTmpAPKPath().replace(".tmp", ".apk");

		// 下载完成后将 .tmp 文件重命名为 .apk
		FileUtil.renameFile(
				FileUtil.getSDPath(mContext) + download.getTmpAPKPath(),
				FileUtil.getSDPath(mContext) + filePath);
		download.setApkName(HelpUtil.getApkPackageName(mContext,
				FileUtil.getSDPath(mContext) + filePath));
		// The state is saved as needing install before unzipping; if unzipping fails,
		// downloadFault overwrites it.
		download.setDownload_state(Constans.STATUS_NEEDINSTALL);

		// 保存download数据
		AppDBHelp.getInstance(mContext).saveDownload(download);
		try {

			// Extracts the two asset paths from the apk into the font directory; an IOException is
			// handled as a failed download.
			ZipUtils.unZip(mContext, filePath, "/ru_font/font/",
					new String[] { "assets/fonts", "assets/font-en" });

			if (FontApplication.getInstance().isNotifyClick()) {
				// 通知消息
				if (apkNotification == null) {
					apkNotification = ApkNotific.getInstance(mContext);
				}

				apkNotification.downloadCompleteNotification(
						download.getFontID(), download.getLanguage()
								.getLanguageChildList().get(0).getFontName(),
						"", download);
			}

			// Removed only on success; the failure path removes the task in downloadFault.
			taskMap.remove(download.getFontID());// 移除

		} catch (IOException e) {
			isTTFunZipComplete = true;
			// 解压失败，按下载失败处理
			downloadFault(download);

			e.printStackTrace();

		} finally {
			isTTFunZipComplete = true;
			final Download fDownload = download;
			// Always posts to the UI with progress 100, even after a failure; only a PreviewActivity
			// is updated.
			handler.post(new Runnable() {

				@Override
				public void run() {
					fDownload.setProgress(100);
					if (activity instanceof PreviewActivity) {
						((PreviewActivity) activity)
								.updateDownloadState(fDownload);
					}

				}
			});
		}

	}

	private synchronized void downloadFault(Download download) {
		// 下载失败，删除异常文件
		String filePath = download.getTmpAPKPath().replace(".tmp", ".apk");

		// Resets progress and state so the font can be requested again. Files are derived by name,
		// for example abc.apk gives abc.ttf and abc_en.ttf.
		download.setProgress(0);
		download.setDownload_state(Constans.STATUS_DEFAULT);
		// 删除 .apk 及解压出的 .ttf、_en.ttf 文件
		new File(FileUtil.getSDPath(mContext) + filePath).delete();
		new File(FileUtil.getSDPath(mContext) + filePath.replace(".apk", ".ttf"))
				.delete();
		new File(FileUtil.getSDPath(mContext)
				+ filePath.replace(".apk", "_en.ttf")).delete();

		AppDBHelp.getInstance(mContext).saveDownload(download);

		if (FontApplication.getInstance().isNotifyClick()) {
			if (apkNotification == null) {
				apkNotification = ApkNotific.getInstance(mContext);
			}
			apkNotification.downloadFaultNotification(download.getFontID(),
					download.getLanguage().getLanguageChildList().get(0)
							.getFontName(), "下载失败，请重试！", download);
		}

		// The null check on download comes after download was already used above, so it never
		// protects this method.
		if (taskMap != null && taskMap.size() > 0 && download != null) {
			taskMap.remove(download.getFontID());// 移除
		}
	}

	/**
	 * Does nothing when the map is empty; otherwise removes the task without notifying anyone.
	 */
	public void removeTaskMap(int taskID) {
		if (taskMap != null && taskMap.size() > 0) {
			taskMap.remove(taskID);// 移除
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Updates below 100 only, leaving the final 100% update to downloadComplete's finally block.
	 */
	private synchronized void downloadStateChanged(final Download download) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (activity instanceof PreviewActivity && download.getProgress() < 100) {

					((PreviewActivity) activity)
							.updateDownloadState(download);
				}
			}
		});
	}

	private Context mContext;

	private Handler handler;

	/**
	 * Passed to the executor as a Runnable, so its own start method is never called.
	 */
	private class DownloadItemThread extends Thread {
		private Download download;

		public DownloadItemThread(Download download) {
			this.download = download;
		}

		public void run() {
			// For fontFile "x.apk", this sets the temp path to "/ru_font/font/x.tmp" and the file
			// name to "x".
			download.setFontID(download.getLanguage().getLanguageChildList()
					.get(0).getId());
			download.setTmpAPKPath("/ru_font/font/"
					+ download.getLanguage().getLanguageChildList().get(0)
							.getFontFile().replace(".apk", ".tmp"));
			download.setFontFileName(download.getLanguage()
					.getLanguageChildList().get(0).getFontFile()
					.replace(".apk", ""));

			startDownload(download);
		}
	}

	private class DownloadListenerImpl implements DownloadListener {

		/**
		 * Completion and error also refresh MainActivity's lists; state changes only update the
		 * preview.
		 */
		@Override
		public void onComplete(Download download, Handler handler) {
			// 下载完成处理
			downloadComplete(download, handler);
			if (MainActivity.ma != null) {
				MainActivity.ma.upDateAllListView();
			}
		}

		@Override
		public void onError(Download download) {
			downloadFault(download);
			if (MainActivity.ma != null) {
				MainActivity.ma.upDateAllListView();
			}
		}

		/**
		 * Progress changes go only to the Handler post, with no list refresh.
		 */
		@Override
		public void onStateChanged(Download download) {
			// 下载处理时，状态变化
			downloadStateChanged(download);

		}

	}
}
