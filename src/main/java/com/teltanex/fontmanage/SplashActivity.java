/*
 * Splash screen that fills the window with a background image while a worker thread prepares data,
 * then opens MainActivity with the "splashactivity" extra set and closes itself. The worker runs
 * FontInit. When a network is reported, it queues a category request on the UI thread; that
 * request's callback asks for the remaining languages and scans local files on another thread.
 * Offline, the worker scans at once and shows a toast. The scan brings the download table in line
 * with the /ru_font/font/ folder: .apk files, installed fonts and .tmp files each set record
 * states, and unmatched .tmp files are deleted.
 */
package com.teltanex.fontmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.teltanex.fontmanage.listener.LoadDataCallback;
import com.teltanex.fontmanage.manager.FontManage;
import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;
import com.teltanex.fontmanage.request.GetCategoryRequest;
import com.teltanex.fontmanage.request.IRequest;
import com.teltanex.fontmanage.util.AppDBHelp;
import com.teltanex.fontmanage.util.Constans;
import com.teltanex.fontmanage.util.FileUtil;
import com.teltanex.fontmanage.util.FontInit;
import com.teltanex.fontmanage.util.HelpUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎界面
 */
public class SplashActivity extends Activity implements LoadDataCallback {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
                MobclickAgent.updateOnlineConfig(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageView iv = new ImageView(this);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		iv.setBackgroundResource(R.drawable.bg);
		setContentView(iv);
		// Created in onCreate, so it is bound to the UI thread; FontInit receives it while running
		// on the worker thread.
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				// 初始化数据
				new FontInit(SplashActivity.this, handler);
				// A result of 0 is the offline case, as the toast in the else branch shows.
				if (HelpUtil.checkNetWorkInfo(SplashActivity.this) != 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadCategoryData();
						}
					});
				} else {
					scanFolder();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(SplashActivity.this, R.string.notification_network_unuse, Toast.LENGTH_SHORT).show();
						}
					});
				}
				// Queued after the branch, so offline the scan has already finished; online,
				// MainActivity starts without waiting for the category reply or for the scan its
				// callback starts.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(SplashActivity.this, MainActivity.class);
						intent.putExtra("splashactivity", true);
						startActivity(intent);
						SplashActivity.this.finish();
					}
				});
			}
		}.start();
	}

	/**
	 * 获取分类
	 */
	private void loadCategoryData() {
			// The first request uses -1 and no name, and passes this activity as the
			// LoadDataCallback, so its completion reaches callback.
			FontManage.getInstance().webServerRequest(this,
					new GetCategoryRequest(IRequest.GET_CATEGORYJSON, -1, null),
					this);
	}

	@Override
	public void callback(Integer commandId) {
		// Reads the language list and sends one request per language from index 1 on, so index 0
		// gets none here; these requests pass null where the first passed this.
		List<Language> languageList = HelpUtil.loadCategoryInitData(SplashActivity.this);
		if (languageList != null && languageList.size() > 0) {
			for (int i = 1; i < languageList.size(); i++) {
					FontManage.getInstance().webServerRequest(this,
							new GetCategoryRequest(IRequest.GET_CATEGORYJSON,
									languageList.get(i).getId(),
									languageList.get(i).getLanguageName()), null);
			}
		}
		// The scan reads files and the database, so it gets its own thread instead of running
		// wherever the callback arrives.
		new Thread() {
			@Override
			public void run() {
				scanFolder();
			}
		}.start();
	}

	/**
	 * 扫描目录
	 */
	private void scanFolder() {
		// 读取本地数据
		FontApplication.getInstance().setLocalLanguageList(HelpUtil
				.loadLocalData(SplashActivity.this));
		// 扫描/ru_font/font/，(.apk)
		apkOperation(FontApplication.getInstance().getLocalLanguageList());
		// 扫描已安装字体
		installedOperation(FontApplication.getInstance().getLocalLanguageList());
		// 检查tmp文件
		tmpOperation();
	}

	/**
	 * 检查/ru_font/font库中(.apk)文件
	 */
	private void apkOperation(List<Language> localLanguageList) {
		// Collects full paths of .apk files in the font folder under getSDPath; for each, a Font
		// carrying only its file name is built for matching against the local language data with
		// flag 2.
		List<String> filepathList = FileUtil.fileSuffixFilter(new File(
				FileUtil.getSDPath(SplashActivity.this) + "/ru_font/font/"),
				".apk", null);
		// 对比远程字库，把本地有的字库存入下载数据
		if (filepathList != null && filepathList.size() > 0) {
			List<Font> fontList = new ArrayList<Font>();
			for (String path : filepathList) {
				Font font = new Font();
				font.setFontFile(new File(path).getName());
				fontList.add(font);
			}
			List<Language> languageList = HelpUtil.findLocalDataByFlag(
					localLanguageList, fontList, 2);
			List<Download> localDownloadList = languageListToDownloadList(
					languageList, Constans.STATUS_NEEDINSTALL);
			if (localDownloadList != null && localDownloadList.size() > 0) {
				for (Download d : localDownloadList) {
					if (d.getLanguage().getLanguageChildList().get(0).getFontFile() != null) {
						// The size read from the file on disk, cast to int, replaces the one taken
						// from the table in languageListToDownloadList, and the package name is
						// read from the same .apk.
						d.setTotalByte((int) new File(FileUtil.getSDPath(SplashActivity.this)
								+ "/ru_font/font/"
								+ d.getLanguage().getLanguageChildList().get(0)
										.getFontFile()).length());
						d.setApkName(HelpUtil.getApkPackageName(SplashActivity.this,
								FileUtil.getSDPath(SplashActivity.this) + "/ru_font/font/"
										+ d.getLanguage().getLanguageChildList().get(0)
												.getFontFile()));
					}
				}
				AppDBHelp.getInstance(SplashActivity.this).saveApkDownload(
						localDownloadList);
			}
		}
		// 检查/ru_font/font/库中文件是否存在
		List<Download> dbDdownloadList = AppDBHelp
				.getInstance(SplashActivity.this)
				.getDownloadByFontID(
						null,
						new int[] { Constans.STATUS_NEEDINSTALL });
		// Reverse check: a STATUS_NEEDINSTALL record whose file is gone is reset to
		// STATUS_DEFAULT. Example: fontFileName abc is checked as /ru_font/font/abc.apk under
		// getSDPath.
		if (dbDdownloadList != null && dbDdownloadList.size() > 0) {
			for (Download d : dbDdownloadList) {
				if (!new File(FileUtil.getSDPath(SplashActivity.this) + "/ru_font/font/",
						d.getFontFileName() + ".apk").exists()) {
					AppDBHelp
							.getInstance(SplashActivity.this)
							.saveInStanllStateDownloadbyID(d.getFontID(),
									Constans.STATUS_DEFAULT);
				}
			}
		}
	}

	/**
	 * 检查/ru_font/font库中(.tmp)文件
	 */
	private void tmpOperation() {
		// 获取所有tmp文件
		List<String> filepathList = FileUtil.fileSuffixFilter(new File(
				FileUtil.getSDPath(SplashActivity.this) + "/ru_font/font/"),
				".tmp", null);
		// Each .tmp found sets its record to STATUS_STOP; this list holds full paths.
		if (filepathList != null && filepathList.size() > 0) {
			// 更新数据库
			AppDBHelp.getInstance(SplashActivity.this)
					.updateDownloadState(
							filepathList,
							Constans.STATUS_STOP);
		}
		// 获取数据库所有状态是下载中的数据
		List<String> fontFileNameList = AppDBHelp
				.getInstance(SplashActivity.this).getTmpDownlaod();
		// 要更改成未下载状态的数据
		List<String> tmp = new ArrayList<String>();
		// A name from getTmpDownlaod counts as matched only when getSDPath plus /ru_font/font/
		// plus the name plus .tmp is among the found paths. Unmatched names go back to
		// STATUS_DEFAULT, passed as bare name plus .tmp rather than full paths. Example: name abc
		// with no abc.tmp on disk adds abc.tmp to the list.
		if (fontFileNameList != null && fontFileNameList.size() > 0) {
			for (String fontFileName : fontFileNameList) {
				// 不在匹配的临时文件内，就重置为未下载
				if (!HelpUtil.isContain(filepathList,
						FileUtil.getSDPath(SplashActivity.this) + "/ru_font/font/"
								+ fontFileName + ".tmp")) {
					tmp.add(fontFileName + ".tmp");
				}
			}
			if (tmp.size() > 0) {
				AppDBHelp.getInstance(SplashActivity.this)
						.updateDownloadState(tmp,
								Constans.STATUS_DEFAULT);
			}
		}
		// 删除匹配不成功的临时文件
		if (filepathList != null && filepathList.size() > 0) {
			// Found .tmp files that isContain does not match against the names from getTmpDownlaod
			// are deleted.
			for (String tmpFilePath : filepathList) {
				if (!HelpUtil.isContain(fontFileNameList, tmpFilePath)) {
					new File(tmpFilePath).delete();
					Log.i("", "hel:删除临时文件" + tmpFilePath);
				}
			}
		}
		// 删除所有相关数据中的临时文件
		List<String> EnableFontFileNameList = AppDBHelp.getInstance(SplashActivity.this).getEnableDownlaod();
		// Every name from getEnableDownlaod has its .tmp file removed if one is present.
		if (EnableFontFileNameList!=null&&EnableFontFileNameList.size() > 0) {
			for (String fontFileName : EnableFontFileNameList) {
					File f = new File(FileUtil.getSDPath(SplashActivity.this) + "/ru_font/font/"
									+ fontFileName + ".tmp");
					if(f.exists()){
					f.delete();
					Log.i("", "hel:删除临时文件" + fontFileName + ".tmp");
					}
			}
		}
	}

	/**
	 * 已安装字体检查
	 * 
	 * @param localLanguageList
	 */
	private void installedOperation(List<Language> localLanguageList) {
		// Works from FontApplication's installed list; each name gets an .apk suffix so it is
		// matched the same way as files on disk, and matches become STATUS_OPEN records.
		List<String> installList = FontApplication.getInstance()
				.getInstallList();
		if (installList != null && installList.size() > 0) {
			List<Font> fontList = new ArrayList<Font>();
			for (String filename : installList) {
				Font font = new Font();
				font.setFontFile(filename + ".apk");
				fontList.add(font);
			}
			List<Language> languageList = HelpUtil.findLocalDataByFlag(
					localLanguageList, fontList, 2);
			List<Download> localDownloadList = languageListToDownloadList(
					languageList, Constans.STATUS_OPEN);
			List<String> status_default = new ArrayList<String>();
			List<Download> status_open = new ArrayList<Download>();
			if (localDownloadList != null && localDownloadList.size() > 0) {
				for (Download d : localDownloadList) {
					if (d.getFontFileName() != null) {
						// 采用label获取包名
						d.setApkName(HelpUtil
								.getInstallPackagenamByLabel(SplashActivity.this, d
										.getFontFileName().replace(".apk", "")));
					}
					// Finds the Font whose file equals the record's name plus .apk and stops
					// there. Example: installed xyz gives Font xyz.apk and record name xyz; if
					// /ru_font/font/xyz.apk is missing, xyz.apk goes into status_default,
					// otherwise the record goes into status_open.
					for (Font f : fontList) {
						File file = new File(
								FileUtil.getSDPath(SplashActivity.this)
										+ "/ru_font/font/" + f.getFontFile());
						if (f.getFontFile().equals(d.getFontFileName() + ".apk")) {
							if (!file.exists()) {
								status_default.add(f.getFontFile());
								break;
							} else {
								status_open.add(d);
								break;
							}
						}
					}
				}

				// Open records are saved whole, while default ones are updated by file name.
				if (status_open.size() > 0) {
					AppDBHelp.getInstance(SplashActivity.this).saveApkDownload(
							status_open);
				}
				if (status_default.size() > 0) {
					AppDBHelp.getInstance(SplashActivity.this)
							.updateDownloadState(status_default,
									Constans.STATUS_DEFAULT);
				}

			}
		}
	}

	/**
	 * 通过languageList,交换为Download数据类
	 * 
	 * @param languageList
	 * @return
	 */
	private List<Download> languageListToDownloadList(
			List<Language> languageList, int download_state) {
		// Always returns a list, empty for null or empty input; only the first child of each
		// language is read, so each language must have at least one child.
		List<Download> downloadList = new ArrayList<Download>();
		if (languageList != null && languageList.size() > 0) {
			Download download;
			for (Language language : languageList) {
				download = new Download();
				download.setFontID(language.getLanguageChildList().get(0)
						.getId());
				// 设置为默认的字体
				if (download.getFontID() < 0) {
					// Negative IDs also keep the child's font name and file on the record.
					download.setDefaultMobilePhoneFont(language
							.getLanguageChildList().get(0).getFontName());
					download.setDefaultMobilePhoneFontApk(language
							.getLanguageChildList().get(0).getFontFile());
				}
				download.setTotalByte(AppDBHelp.getInstance(SplashActivity.this)
						.getTotalByteByID(download.getFontID()));
				download.setDownload_state(download_state);
				// Example: file abc.apk becomes fontFileName abc; callers add .apk back when
				// building paths.
				download.setFontFileName(language.getLanguageChildList().get(0)
						.getFontFile().replace(".apk", ""));
				download.setLanguage(language);
				downloadList.add(download);
			}
		}
		return downloadList;
	}

        @Override
        protected void onResume() {
        // Session reporting to the analytics agent is paired: onResume here, onPause below.
        MobclickAgent.onResume(this);
        super.onResume();
        }

        @Override
        protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
        }
}
