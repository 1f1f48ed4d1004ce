/*
 * PreviewActivity shows one font package as swipeable preview pages, with a single button whose
 * string tag ("", "stop", "resum", "apply") picks what a tap does. onCreate reads a Download
 * parcel from the intent. A worker thread then picks the language's first font, copies the stored
 * state from AppDBHelp, and waits for DownloadProviderManager to finish extracting TTFs. It parses
 * those TTFs and posts instanceView to build the pages, or falls back to excuteZip.
 * updateDownloadState takes progress updates for the matching font id and moves the button between
 * states. Applying goes through miuiSet, fontInstallSet, or a root path that remounts /system
 * read-write, copies TTFs with cat and chmod 644, then remounts it read-only.
 */
package com.teltanex.fontmanage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltanex.fontmanage.adapter.ViewPagerPreviewAdapter;
import com.teltanex.fontmanage.download.ApkNotific;
import com.teltanex.fontmanage.download.DownloadProviderManager;
import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;
import com.teltanex.fontmanage.util.AppDBHelp;
import com.teltanex.fontmanage.util.Constans;
import com.teltanex.fontmanage.util.FileUtil;
import com.teltanex.fontmanage.util.FontInit;
import com.teltanex.fontmanage.util.HelpUtil;
import com.teltanex.fontmanage.util.SansumgPhoneUnit;
import com.teltanex.fontmanage.util.ShellUnit;
import com.teltanex.fontmanage.util.ZipUtils;
import com.tapjoy.TapjoyConnect;
import com.umeng.analytics.MobclickAgent;
import com.dalnobex.ad.model.TeltanexPre;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 预览页面
 */
public class PreviewActivity extends Activity implements View.OnClickListener {

	private String TAG = "com.teltanex.fontmanage";

	private ViewPager mViewPager;
	private ViewPagerPreviewAdapter mViewPagerAdapter;
	private List<View> viewList;
	private DownloadPreviewView downloadPreviewView;
	private DownloadThumView downloadThumView;
	private DownloadRecommendView downloadRecommendView;
	private PageIndicator mIndicator;
	private ProgressBar progressbar;
	private TextView tv_downloadOrapply;

	private LinearLayout loading;// 加载框
	private RelativeLayout layout_main;

	/**
	 * Parcel from the intent extras; its fontID, progress and state are overwritten from the
	 * database row and by updateDownloadState.
	 */
	private Download download;
	/**
	 * First child font of the language, set on the worker thread before instanceView is posted;
	 * every path helper dereferences it, so none of them may run earlier.
	 */
	private Font font;
	private Language language;// 类型

	private DownloadProviderManager providerManager;

	public static final String DESTINATION = "/system/fonts";
	/**
	 * API level at or above which copyFonts writes the English font as Roboto-Regular.ttf instead
	 * of DroidSans.ttf.
	 */
	public static final int ICS_SDK = 14;
	/**
	 * Matches a whole line of `mount` output whose first whitespace-free token is followed later
	 * by " /system " as a field; group 1 is that token. For example, "/dev/block/mtdblock3 /system
	 * yaffs2 ro 0 0" yields "/dev/block/mtdblock3", while a line mounting /system/vendor alone
	 * does not match.
	 */
	public static final Pattern MOUNT_SYSTEM_PATTERN = Pattern
			.compile("([^\\s]*)\\s.*(/system)\\s.*");
	/**
	 * Reassigned in copyFonts from the SDK level, so this initial value is only used before the
	 * first copy.
	 */
	private String fontEnglishAim = "DroidSans.ttf";// 默认英文
	private String fontChinaAim = "DroidSansFallback.ttf";// 默认中文

	/**
	 * Static handle to the live instance, set at the start of onCreate and cleared in onDestroy,
	 * so it is null whenever no preview is open.
	 */
	public static PreviewActivity pa = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		pa = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initView();

		providerManager = DownloadProviderManager.getInstance(this);
		providerManager.setActivity(this);// 设置刷新

		Bundle extres = getIntent().getExtras();
		// The extras must be non-null, and the app class loader is needed so getParcelable can
		// rebuild the app's own Download class.
		extres.setClassLoader(Download.class.getClassLoader());
		download = (Download) extres.getParcelable("download");
		// Progress is a whole percentage, for example currentByte 2500 of totalByte 10000 gives
		// 25; a zero total takes the else branch, so nothing divides by zero.
		if (download.getTotalByte() > 0 && download.getCurrentByte() > 0) {
			download.setProgress((int) (download.getCurrentByte() * 100 / download
					.getTotalByte()));
		} else {
			download.setProgress(0);
		}

		String fromNotification = getIntent().getStringExtra("ABC");
		// Created on the main thread, so the Runnables posted from the worker threads below run on
		// the UI thread; inside onCreate this local shadows the handler field.
		final Handler handler = new Handler();
		// An "ABC" extra equal to "YES" runs FontInit off the main thread behind the wait dialog;
		// onDestroy checks the same extra to bring MainActivity forward.
		if (!TextUtils.isEmpty(fromNotification) && "YES".equals(fromNotification)) {
			HelpUtil.buildWaitDialog(this);
			new Thread() {
				public void run() {
					new FontInit(PreviewActivity.this, handler);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							HelpUtil.closeWaitDialog();
						}
					});
				};
			}.start();
		}

		new Thread() {

			public void run() {
				language = download.getLanguage();
				// Requires a non-empty child list; a missing element throws before the try block
				// below, so neither instanceView nor the fallback runs.
				font = language.getLanguageChildList().get(0);// 默认第一个

				// With a "local" extra and a download preview, the font file name becomes the
				// FileUtil.getReallyFileName result plus ".apk", so getApkPath and the TTF path
				// helpers derive sibling names from it.
				if (!TextUtils
						.isEmpty(getIntent().getStringExtra("local"))
						&& !TextUtils.isEmpty(font.getFontDownloadPreview())) {
					font.setFontFile(FileUtil.getReallyFileName(font
							.getFontFile()) + ".apk");
				}

				// The database row for this font id supplies the persisted total size and state,
				// so the button reflects earlier sessions rather than only the parcel.
				download.setFontID(font.getId());
				List<Integer> ids = new ArrayList<Integer>();
				ids.add(font.getId());
				List<Download> downloadList = AppDBHelp.getInstance(
						PreviewActivity.this).getDownloadByFontID(ids, null);
				if (downloadList != null && downloadList.size() > 0) {
					Download storedDownload = downloadList.get(0);
					download.setTotalByte(storedDownload.getTotalByte());
					download.setDownload_state(storedDownload.getDownload_state());
				}

				try {
					// Polls every 500 ms until the manager reports extraction finished; reading a
					// half-written TTF would fail Typeface parsing and reach the catch.
					while (!DownloadProviderManager.getInstance(
									PreviewActivity.this).isTTFunZipComplete)// 等待从APK解压出TTF
						Thread.sleep(500);

					// Only installable or openable states are checked; the English file is
					// optional, but createFromFile on the Chinese path must succeed, or control
					// moves to the catch.
					if (download.getDownload_state() == Constans.STATUS_NEEDINSTALL
							|| download.getDownload_state() == Constans.STATUS_OPEN) {
						if (new File(getENTTFPath()).exists())
							Typeface.createFromFile(getENTTFPath());
						Typeface.createFromFile(getCNTTFPath());
					}
					handler.post(new Runnable() {

						@Override
						public void run() {
							instanceView();
						}
					});
				} catch (Exception ex) {
					// A parse failure with the APK still on disk re-extracts it, and excuteZip
					// calls instanceView itself; with no APK the activity closes.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (new File(getApkPath()).exists()) {// 下载完成
								excuteZip();// 再次解压出TTF
							} else {
								Toast.makeText(PreviewActivity.this,
										"This Font Can't use for your phone!",
										1000).show();
								PreviewActivity.this.finish();
							}
						}
					});
				}
			}
		}.start();
	}

	/**
	 * 显示好评弹窗
	 */
	private void showVoteDialog(){
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new AlertDialog.Builder(PreviewActivity.this)
				.setTitle("Rate")
				.setMessage(
						"Do you enjoy this free font app?Please leave a 5 star rating if you do!")
				.setPositiveButton("Not Now", null)
				.setNegativeButton("Yes Sure",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								Uri uri = Uri
										.parse("market://details?id="
												+ getPackageName());
								Intent it = new Intent(
										Intent.ACTION_VIEW,
										uri);
								startActivity(it);
							}
						}).show();
			}
		});
	}
	
	
	/**
	 * Keeps layout_main hidden behind the loading view until instanceView swaps their visibility.
	 */
	private void initView() {
		setContentView(R.layout.activity_preview);
		loading = (LinearLayout) findViewById(R.id.loading);
		layout_main = (RelativeLayout) findViewById(R.id.layout_main);
		layout_main.setVisibility(View.GONE);
	}

	/**
	 * Must run on the UI thread after font, language and download are set. It fills the header,
	 * sets the button label and tag from the download state or the "local" extra, and builds the
	 * three pages.
	 */
	private void instanceView() {
		String[] factoryFontNames = getResources()
				.getStringArray(R.array.factory_font);
		loading.setVisibility(View.GONE);
		layout_main.setVisibility(View.VISIBLE);

		TextView tv_fontName = (TextView) findViewById(R.id.tv_fontName);
		tv_fontName.setText(font.getFontName());
		if (font.getId() < 0) {
			// Negative ids index the factory_font array from the end of the id range. For example,
			// id -1 maps to factoryFontNames[0] and id -2 maps to factoryFontNames[1].
			tv_fontName.setText(factoryFontNames[Math.abs(font.getId()) - 1]);
		}

		((TextView) findViewById(R.id.tv_fontSize)).setText("("
				+ font.getFontSize() + ")");

		mIndicator = ((PageIndicator) findViewById(R.id.above_indicator));

		findViewById(R.id.layout_head).setOnClickListener(this);

		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		progressbar.setVisibility(View.GONE);
		progressbar.setProgress(download.getProgress());
		tv_downloadOrapply = (TextView) findViewById(R.id.tv_downloadOrapply);
		tv_downloadOrapply.setOnClickListener(this);

		// An empty "local" extra means a catalogue font whose state decides the button; otherwise
		// the local file is resolved straight to its TTF and can be applied.
		String fontPath = getIntent().getExtras().getString("local");

		if (TextUtils.isEmpty(fontPath)) {
			switch (download.getDownload_state()) {
			case Constans.STATUS_WATTING:// 等待下载
				progressbar.setVisibility(View.GONE);
				tv_downloadOrapply.setText(R.string.waitfor_download);
				tv_downloadOrapply.setEnabled(false);
				break;
			case Constans.STATUS_DOWNLOADING:// 下载中
				progressbar.setVisibility(View.VISIBLE);

				// The partial file sits beside the APK with a .tmp suffix; when the stored
				// progress is below 1, progress is taken from its length, for example 3,000,000 of
				// 12,000,000 bytes gives 25, with long math guarding against overflow.
				File tmpFile = new File(new File(getApkPath())
						.getAbsolutePath().replace(".apk", ".tmp"));
				if (tmpFile.exists()
						&& download.getProgress() < 1
						&& download.getTotalByte() > 0)
					progressbar.setProgress((int) (tmpFile.length() * 100L / download
							.getTotalByte()));

				tv_downloadOrapply.setText(R.string.stop);
				tv_downloadOrapply.setTag("stop");
				break;
			case Constans.STATUS_OPEN:
			case Constans.STATUS_NEEDINSTALL:
				// Without the APK on disk the button keeps its layout default, and fontPath stays
				// null for the pages.
				if (new File(getApkPath()).exists()) {
					fontPath = getReallyFontPath(null);
					progressbar.setVisibility(View.GONE);
					tv_downloadOrapply.setText(R.string.apply);
					tv_downloadOrapply.setTag("apply");
				}
				break;
			case Constans.STATUS_STOP:// 手动停止
				File file = new File(new File(getApkPath())
						.getAbsolutePath().replace(".apk", ".tmp"));

				progressbar.setVisibility(View.VISIBLE);

				// Resume is offered only when the partial file exists and the database holds a
				// nonzero total; currentByte is then seeded from the file so resumed progress
				// starts there.
				if (file.exists()
						&& AppDBHelp.getInstance(PreviewActivity.this)
								.getTotalByteByID(download.getFontID()) != 0) {
					if (download.getProgress() < 1
							&& download.getTotalByte() > 0)
						progressbar.setProgress((int) (file.length() * 100L / download
								.getTotalByte()));
					tv_downloadOrapply.setText(R.string.resum);
					tv_downloadOrapply.setTag("resum");
					download.setCurrentByte(file.length());// 此次进度初始化
				}
				break;
			}
		} else {
			fontPath = getReallyFontPath(fontPath);
			progressbar.setVisibility(View.GONE);
			tv_downloadOrapply.setText(R.string.apply);
			tv_downloadOrapply.setTag("apply");
		}

		// Pages are preview, thumbnail and recommendations, in that order; the first two open the
		// rating dialog when tapped.
		viewList = new ArrayList<View>();
		downloadPreviewView = new DownloadPreviewView();
		downloadThumView = new DownloadThumView();
		downloadRecommendView = new DownloadRecommendView();

		View view = downloadPreviewView.getView(this, language, fontPath);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVoteDialog();
			}
		});
		viewList.add(view);
		view = downloadThumView.getView(this, language, fontPath);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showVoteDialog();
			}
		});
		viewList.add(view);
		viewList.add(downloadRecommendView.getView(this));

		mViewPager = (ViewPager) findViewById(R.id.above_pager);
		mViewPagerAdapter = new ViewPagerPreviewAdapter(viewList, this);
		mViewPager.setAdapter(mViewPagerAdapter);
		// Index 1 opens the pager on the thumbnail page rather than the preview.
		mViewPager.setCurrentItem(1);
		mIndicator.setViewPager(mViewPager);
		AdViewInit.showChaping(this);
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_head:
			onBackPressed();
			break;
		case R.id.tv_downloadOrapply:
			// The button is disabled while a download is queued, so taps are ignored until
			// updateDownloadState re-enables it.
			if (tv_downloadOrapply.isEnabled()) {
				if ("apply".equals(tv_downloadOrapply.getTag())) {// 应用
					// When the APK copy exists it is applied directly: HelpUtil.isMI() selects
					// miuiSet, and any other device goes to fontInstallSet.
					if (new File(getApkPath()).exists()) {// 副本已存在
						if (HelpUtil.isMI()) {
							miuiSet();
						} else {
							fontInstallSet();
						}
						return;
					}

					// getLocalPath falls back to the APK path when there is no "local" extra, so
					// this yields either a resolved TTF path or null; a missing file clears the
					// install flag and turns the button back into download.
					if (TextUtils.isEmpty(getLocalPath())
							|| !new File(getLocalPath()).exists()) {
						AppDBHelp.getInstance(PreviewActivity.this)
								.saveInStanllStateDownloadbyID(font.getId(), Constans.STATUS_DEFAULT);// 清除安装标记
						tv_downloadOrapply.setText(R.string.download);
						tv_downloadOrapply.setTag("");
					} else {
						if (HelpUtil.isMI()) {
							miuiSet();
							return;
						} else {
							// The root replacement needs both su and a mounted, writable SD card;
							// otherwise the user is only told to root the device.
							if (new ShellUnit().canSU(true) && SDpresent()) {// 有root且sd卡可用
								alertUser(R.string.relpace,
										new InstallFontListen());
							} else {
								alertUser(R.string.pleaseroot,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										});
								return;

							}
						}

					}
					return;
				}

				// Apply has returned above, so only stop, resume and fresh download need network
				// and SD storage.
				if (HelpUtil
						.checkNetWorkInfo(PreviewActivity.this) == 0) {
					Toast.makeText(PreviewActivity.this,
							R.string.notification_network_unuse, Toast.LENGTH_SHORT).show();
					return;
				}

				if (FileUtil
						.getSDPath(PreviewActivity.this) == null) {
					Toast.makeText(PreviewActivity.this,
							R.string.notification_sdcard_unexist, Toast.LENGTH_SHORT).show();
					return;
				}

				// The stop state is saved before pausing, so a later updateDownloadState with
				// STATUS_STOP shows resume.
				if ("stop".equals(tv_downloadOrapply.getTag())) {// 停止
					tv_downloadOrapply.setText(R.string.resum);
					tv_downloadOrapply.setTag("resum");
					download.setDownload_state(Constans.STATUS_STOP);
					AppDBHelp
							.getInstance(this).updateDownload(
									download);
					providerManager.pauseDownload(download);
				} else if ("resum".equals(tv_downloadOrapply.getTag())) {
					// Resume disables the button and marks the download waiting before queueing
					// it, and cancels any notification already shown for this font id.
					tv_downloadOrapply
							.setText(R.string.waitfor_download);
					tv_downloadOrapply.setEnabled(false);
					download.setDownload_state(Constans.STATUS_WATTING);
					AppDBHelp.getInstance(
							PreviewActivity.this)
							.updateDownload(download);

					// 将当前下载添加到下载请求列表
					providerManager.requestDownload(download);
					if (FontApplication.getInstance().isNotifyClick()) {// 不屏蔽
						ApkNotific notification = ApkNotific
								.getInstance(PreviewActivity.this);
						notification.cancelNotification(download.getFontID());
					}

				} else {
					// A fresh download is saved with its language, keyed to the first child font's
					// id, and has any old task for that id removed before being requested.
					tv_downloadOrapply
							.setText(R.string.waitfor_download);
					tv_downloadOrapply.setEnabled(false);
					download.setLanguage(language);
					download.setDownload_state(Constans.STATUS_WATTING);
					AppDBHelp.getInstance(
							PreviewActivity.this).saveDownload(
							download);
					download.setFontID(download.getLanguage()
							.getLanguageChildList().get(0).getId());

					providerManager.removeTaskMap(download
							.getFontID());
					// 将当前下载添加到下载请求列表
					providerManager.requestDownload(download);
					if (FontApplication.getInstance().isNotifyClick()) {// 不屏蔽
						ApkNotific.getInstance(this).registNotification(
								download);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 三星应用设置
	 */
	private void fontInstallSet() {

		// On devices that SansumgPhoneUnit.isSamungPhone accepts, a font not yet installed per the
		// database is offered as an APK install through ACTION_VIEW with the package-archive MIME
		// type. An installed one goes straight to SansumgPhoneUnit.goToSet.
		if (SansumgPhoneUnit.isSamungPhone()) {// 三星手机
			boolean isInstall = AppDBHelp
					.getInstance(PreviewActivity.this)
					.getInStanllStateDownlaodByID(font.getId());// 是否安装过
			if (!isInstall) {// 未安装过
				new AlertDialog.Builder(this)
						.setTitle(R.string.prompt)
						.setMessage(R.string.prompt_text)
						.setNeutralButton(R.string.alert_cancel, null)
						.setPositiveButton(R.string.alert_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										String ApkPath = getApkPath();
										Log.v("", "ApkPath:" + ApkPath);
										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										intent.setDataAndType(Uri
												.fromFile(new File(ApkPath)),
												"application/vnd.android.package-archive");
										startActivity(intent);
									}
								}).show();
			} else {
				SansumgPhoneUnit.goToSet(PreviewActivity.this);
			}

		} else {
			// Unlike the onClick path, this root branch does not also require SDpresent.
			if (new ShellUnit().canSU(true)) {
				alertUser(R.string.relpace, new InstallFontListen());
			} else {
				alertUser(R.string.pleaseroot,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
			}
		}
	}

	/**
	 * 小米设置
	 */
	private void miuiSet() {
		// Two confirmations run before the work. The MTZ package is then built on a worker thread
		// from the preview list's TextView tagged "3" and the thumbnail's tv_changed_font, so
		// instanceView must have run first.
		new AlertDialog.Builder(PreviewActivity.this)
				.setTitle("Font Setting")
				.setMessage(
						String.format(
								getResources().getString(
										R.string.setfont_confirm),
								font.getFontName())).setCancelable(true)
				.setNegativeButton("No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new AlertDialog.Builder(PreviewActivity.this)
								.setTitle("Font Setting")
								.setMessage(R.string.setfont_miui)
								.setCancelable(true)
								.setPositiveButton("ok,I know.",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												HelpUtil.buildWaitDialog(PreviewActivity.this);
												new Thread() {
													public void run() {
														final String msg = ZipUtils
																.madeMIUIMTZ(
																		PreviewActivity.this,
																		download.getLanguage().getLanguageChildList().get(0),
																		(TextView) downloadPreviewView.listview.findViewWithTag("3"),
																		downloadThumView.tv_changed_font,
																		HelpUtil.getMobileParams(PreviewActivity.this,2), handler);
														// ZipUtils.madeMIUIMTZ returns "ok" on success; any
														// other string is shown as a toast through message
														// 0, and success sends message 1 to open the font
														// settings.
														if (!"ok".equals(msg)) {
															handler.post(new Runnable() {
																@Override
																public void run() {
																	Message msg_handler = handler.obtainMessage(0);
																	msg_handler.what = 0;
																	msg_handler.obj = msg;
																	handler.sendMessage(msg_handler);
																}
															});
														}else{
															handler.post(new Runnable() {
																@Override
																public void run() {
																	handler.sendEmptyMessage(1);
																}
															});
														}
													};
												}.start();
											}
										}).show();
							}
						}).show();
	}

	/**
	 * 刷新UI
	 * 
	 * @param download
	 */
	public void updateDownloadState(Download download) {
		// Updates for another font id, or arriving before instanceView created the button and
		// progress bar, are dropped.
		if (font == null || download.getFontID() != font.getId()
				|| tv_downloadOrapply == null || progressbar == null)
			return;
		if (this.download == null)
			return;
		this.download.setProgress(download.getProgress());
		this.download.setDownload_state(download.getDownload_state());

		tv_downloadOrapply.setEnabled(true);
		// A progress of 100 or more counts as finished; this branch returns, so the state mapping
		// below only handles unfinished downloads.
		if (download.getProgress() >= 100) {// 下载完成
			
			MobclickAgent.onEvent(this, "down");
			
			// Counts completed downloads in TeltanexPre under "dowmloadNum". The threshold comes
			// from the "downNum" online config parameter and defaults to 1; Integer.parseInt
			// throws on a non-numeric value.
			int downNum = TeltanexPre.getInstance(this).getInt("dowmloadNum", 0);
			downNum++;
			TeltanexPre.getInstance(this).saveInt("dowmloadNum", downNum);
			String num = MobclickAgent.getConfigParams(this, "downNum");
			int downNumThreshold = 1;
			if (!TextUtils.isEmpty(num)) {
				downNumThreshold = Integer.parseInt(num);
			}
			
			// With a threshold of 3, the third and every later completion call actionComplete, but
			// only while the stored "jieguo" value is 1, which is also its default.
			if (downNum >= downNumThreshold && TeltanexPre.getInstance(this).getInt("jieguo", 1) == 1) {
				TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_ACTION_ID");
			}
			progressbar.setVisibility(View.GONE);
			tv_downloadOrapply.setText(R.string.apply);
			tv_downloadOrapply.setTag("apply");

			// The TTF path is derived from the manager's .tmp path renamed to .apk under the SD
			// root, then resolved to the sibling .ttf or _en.ttf for both pages.
			String fontReplacePath = getReallyFontPath(FileUtil
					.getSDPath(this)
					+ download.getTmpAPKPath().replace(".tmp", ".apk"));

			downloadThumView.change(fontReplacePath);// 刷新

			downloadPreviewView.change(fontReplacePath, download
					.getLanguage().getLanguageChildList().get(0));// 刷新

			return;
		}else{
			progressbar.setVisibility(View.VISIBLE);
			progressbar.setProgress(download.getProgress());
			
		}		
		
		// Resume needs a STATUS_STOP state, an existing partial file and a nonzero stored total;
		// STATUS_DEFAULT shows download, and every other state shows stop.
		if (download.getDownload_state() == Constans.STATUS_STOP// 手动停止
				&& new File(FileUtil.getSDPath(PreviewActivity.this)
						+ download.getTmpAPKPath()).exists()
				&& AppDBHelp.getInstance(this).getTotalByteByID(
						download.getFontID()) != 0) {
			tv_downloadOrapply.setText(R.string.resum);
			tv_downloadOrapply.setTag("resum");

		} else if (download.getDownload_state() == Constans.STATUS_DEFAULT) {// 初始状态
			tv_downloadOrapply.setText(R.string.download);
			tv_downloadOrapply.setTag("");

		} else {// 下载中
			tv_downloadOrapply.setText(R.string.stop);
			tv_downloadOrapply.setTag("stop");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets the fade animation for the closing transition.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

		// Launched from a notification ("ABC" is "YES"), closing the preview brings MainActivity
		// to the front, reusing an existing instance because of REORDER_TO_FRONT.
		String fromNotification = getIntent().getStringExtra("ABC");
		if (!TextUtils.isEmpty(fromNotification) && "YES".equals(fromNotification)) {// 跳到启动页
			Intent i = new Intent(this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		}

		// Both views are null when instanceView never ran, so their loader threads are stopped
		// only if the pages were built.
		if (downloadPreviewView != null)
			downloadPreviewView.stopLoadDatThread();

		if (downloadThumView != null)
			downloadThumView.stopLoadDatThread();

		if (pa != null)
			pa = null;

	}

	/**
	 * 提醒用户
	 * 
	 * @param txt
	 * @param listener
	 */
	private void alertUser(int txt, DialogInterface.OnClickListener listener) {
		// A finishing activity cannot host a dialog, so only a toast is shown and the listener
		// never runs; "Cancle" just dismisses.
		if (isFinishing()) {
			Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
		} else {
			new AlertDialog.Builder(PreviewActivity.this).setMessage(txt)
					.setTitle(R.string.alert_warn)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.alert_ok, listener)
					.setNeutralButton("Cancle", null).show();
		}
	}

	/**
	 * Acts only on the positive button. The background task shows dialog 0 and disables the apply
	 * button. It then runs installFonts off the main thread and reports through notifyUser or
	 * alertUser.
	 */
	private class InstallFontListen implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (Dialog.BUTTON_POSITIVE == which) {
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						return installFonts();
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						showDialog(0);
						tv_downloadOrapply.setEnabled(false);
					}

					@Override
					protected void onPostExecute(Boolean result) {

						tv_downloadOrapply.setEnabled(true);
						PreviewActivity.this.dismissDialog(0);
						if (isCancelled()) {
							return;
						}

						if (result) {
							notifyUser(R.string.Installation);
						} else {
							alertUser(R.string.installfault, null);
						}

						super.onPostExecute(result);
					}
				}.execute();
			}

		}
	}

	/**
	 * 安装字体
	 * 
	 * @return
	 */
	private boolean copyFonts() {
		// Each shell step goes through check, which throws on failure and jumps to the outer
		// catch, so any failed step before the read-only remount returns false.
		boolean result = false;
		StringBuilder asBuffer = new StringBuilder();
		try {
			ShellUnit sc = new ShellUnit();
			String system = getSystemPartion();
			// /system is usually mounted read-only, so it is remounted read-write on the device
			// found by getSystemPartion before writing.
			String cc = "mount -o remount,rw " + system + " /system";
			asBuffer.append(cc).append("\n");
			check(sc.su.runWaitFor(cc));

			// copy English TTF
			fontEnglishAim = Build.VERSION.SDK_INT >= ICS_SDK ? "Roboto-Regular.ttf"
					: "DroidSans.ttf";
			// The destination name depends on the SDK level: Roboto-Regular.ttf on API 14 and
			// above, DroidSans.ttf below.
			String dest = DESTINATION + "/" + fontEnglishAim;
			String source = getENTTFPath();

			if (new File(source).exists()) {
				Log.v("", "chanege:" + source);

				// cat through a redirect overwrites the existing system file in place; only the
				// paths from outside are shell-quoted, and dest is built from constants.
				cc = "cat " + shellQuote(source) + " > " + shellQuote(dest);
				asBuffer.append(cc).append("\n");
				check(sc.su.runWaitFor(cc));

				cc = "chmod 644  " + dest;
				asBuffer.append(cc).append("\n");
				check(sc.su.runWaitFor(cc));

				// copy Chinese TTF
				if (font.getLanguageId() != 3 && new File(getCNTTFPath()).exists()) {
					// The second TTF goes to fontChinaAim, and a font with language id 3 skips it
					// even when the file exists.
					source = getCNTTFPath();

					Log.v("", "chanege:" + source);
					dest = DESTINATION + "/" + fontChinaAim;

					cc = "cat " + shellQuote(source) + " > " + shellQuote(dest);
					asBuffer.append(cc).append("\n");
					check(sc.su.runWaitFor(cc));

					cc = "chmod 644  " + dest;
					asBuffer.append(cc).append("\n");
					check(sc.su.runWaitFor(cc));
				}
			} else {
				// Without an _en.ttf, the single .ttf is written under the English target name
				// held in dest, not under fontChinaAim.
				source = getCNTTFPath();
				if (new File(source).exists()) {
					cc = "cat " + shellQuote(source) + " > " + shellQuote(dest);
					asBuffer.append(cc).append("\n");
					check(sc.su.runWaitFor(cc));

					cc = "chmod 644  " + dest;
					asBuffer.append(cc).append("\n");
					check(sc.su.runWaitFor(cc));
				}
			}

			try {
				// The method returns true only if a font file was there to copy and the read-only
				// remount also succeeds. A failure here is logged and leaves the result false, even
				// though the files were already copied.
				cc = "mount -o remount,ro " + system + " /system";
				asBuffer.append(cc).append("\n");
				check(sc.su.runWaitFor(cc));
				result = new File(getENTTFPath()).exists() || new File(getCNTTFPath()).exists();
			} catch (Exception ex) {
				Log.w(TAG, "Cannot mount /system ro :(", ex);
			}

		} catch (Exception e) {
			Log.w(TAG, e.getMessage());
			result = false;
		}

		return result;
	}

	/**
	 * Runs `mount` through su and returns group 1 of the first output line matching
	 * MOUNT_SYSTEM_PATTERN, or null when nothing matches or reading fails.
	 */
	private String getSystemPartion() {
		ShellUnit sc = new ShellUnit();
		ShellUnit.CommandResult cr = sc.su.runWaitFor("mount");

		String stdout = cr.stdout;
		try {
			LineNumberReader lineNumberReader = new LineNumberReader(
					new StringReader(stdout));

			while (true) {
				String line = lineNumberReader.readLine();
				if (line == null)
					break;
				Matcher m = MOUNT_SYSTEM_PATTERN.matcher(line);
				if (!m.matches())
					continue;

				return m.group(1);
			}
		} catch (Exception ex) {
			Log.w(TAG, ex.getMessage(), ex);
		}
		return null;
	}

	/**
	 * Turns a failed shell result into an exception whose message is its stderr, which copyFonts
	 * logs.
	 */
	private void check(ShellUnit.CommandResult result) throws Exception {
		if (!result.success()) {
			throw new Exception(result.stderr);
		}
	}

	/**
	 * Wraps the argument in single quotes and rewrites each embedded quote as '\'' (close, escaped
	 * quote, reopen), so a'b becomes 'a'\''b'.
	 */
	private static String shellQuote(String arg) {
		return "'" + arg.replace("'", "'\\''") + "'";
	}

	/**
	 * SD卡是否可用
	 * 
	 * @return
	 */
	private boolean SDpresent() {
		// Only MEDIA_MOUNTED passes; a card mounted read-only returns false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public boolean installFonts() {
		// With no /system device found, nothing is remounted and false is returned; otherwise
		// copyFonts runs `mount` once more to find the device again.
		String system = getSystemPartion();
		return (system == null) ? false : copyFonts();
	}

	private void notifyUser(int text) {
		// Same finishing fallback as alertUser: a toast instead of a dialog.
		if (isFinishing()) {
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		} else {
			new AlertDialog.Builder(PreviewActivity.this)
					.setMessage(text)
					.setTitle(R.string.alert_info)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(R.string.alert_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
	}

	/**
	 * 解决4.3 sdcard路径问题
	 * 
	 * @param path
	 * @return
	 */
	private String replace43Path(String path) {
		// On API 18 and above the external storage prefix is swapped for /mnt/sdcard; for example,
		// if that directory is /storage/emulated/0, /storage/emulated/0/ru_font/font/a.apk becomes
		// /mnt/sdcard/ru_font/font/a.apk.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			path = path.replaceAll(Environment.getExternalStorageDirectory()
					.getPath(), "/mnt/sdcard");
		}
		return path;
	}

	/**
	 * 获取副本路径
	 * 
	 * @return
	 */
	private String getApkPath() {
		// The downloaded package lives under ru_font/font on the SD root, named after the font's
		// fontFile.
		return replace43Path(FileUtil.getSDPath(PreviewActivity.this)
				+ "/ru_font/font/" + font.getFontFile());
	}

	private String getReallyFontPath(String fontPath) {
		// Empty input falls back to the APK path. A path with .apk and no .ttf becomes its .ttf
		// sibling, else its _en.ttf sibling, else null; a path already containing .ttf is kept,
		// and any other path gives null.
		if (TextUtils.isEmpty(fontPath)) {
			fontPath = getApkPath();
		}

		// For example, ".../x.apk" with no x.ttf but an existing x_en.ttf resolves to
		// ".../x_en.ttf".
		if (fontPath.indexOf(".ttf") < 0 && fontPath.indexOf(".apk") > -1) {
			if (new File(fontPath.replace(".apk", ".ttf")).exists())
				fontPath = fontPath.replace(".apk", ".ttf");
			else if (new File(fontPath.replace(".apk", "_en.ttf")).exists())
				fontPath = fontPath.replace(".apk", "_en.ttf");
			else
				fontPath = null;
		} else if (fontPath.indexOf(".ttf") < 0) {
			fontPath = null;
		}
		return fontPath;
	}

	/**
	 * 获取英文TTF路径
	 * 
	 * @return
	 */
	private String getENTTFPath() {
		return replace43Path(FileUtil.getSDPath(PreviewActivity.this)
				+ "/ru_font/font/"
				+ font.getFontFile().replace(".apk", "_en.ttf"));
	}

	/**
	 * 获取中文TTF路径
	 * 
	 * @return
	 */
	private String getCNTTFPath() {
		// With a "local" extra, the resolved local path is used with .apk replaced by .ttf;
		// otherwise the .ttf sibling of the APK under ru_font/font is returned.
		String local = getIntent().getStringExtra("local");
		if (!TextUtils.isEmpty(local)) {
			String localPath = getLocalPath();
			if (!TextUtils.isEmpty(localPath)) {
				if (localPath.contains(".apk")) {
					localPath = localPath.replace(".apk", ".ttf");

				}
				return localPath;
			}
		}

		return replace43Path(FileUtil.getSDPath(PreviewActivity.this)
				+ "/ru_font/font/" + font.getFontFile().replace(".apk", ".ttf"));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every id gets the same non-cancelable spinner; InstallFontListen opens it with
		// showDialog(0) and closes it with dismissDialog(0).
		ProgressDialog dialog = new ProgressDialog(PreviewActivity.this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle("Replacing。。。");
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	/**
	 * 重新从APK解压TTF
	 */
	private void excuteZip() {

		// The path is relative to the SD root; ZipUtils.unZip receives it with the target folder
		// and the two asset prefixes.
		final String apkPath = "/ru_font/font/" + font.getFontFile();
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean isFontLoaded = true;// 默认加载正确
				try {
					// An IOException means the package cannot be read, so the user is told to
					// download again and the task reports false.
					ZipUtils.unZip(PreviewActivity.this, apkPath,
							"/ru_font/font/", new String[] {
									"assets/fonts", "assets/font-en", });
				} catch (IOException e) {
					PreviewActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(PreviewActivity.this,
									"Font File Is Breaking,Please Down again!",
									1000).show();
						}
					});
					e.printStackTrace();
					return false;// 失败
				}

				// Both TTFs are parsed again to confirm the extraction produced usable fonts; a
				// throw sets the result to false.
				String fullapkPath = FileUtil.getSDPath(PreviewActivity.this)
						+ apkPath;
				try {
					if (new File(fullapkPath.replace(".apk", "_en.ttf"))
							.exists())
						Typeface.createFromFile(fullapkPath.replace(".apk",
								"_en.ttf"));
					Typeface
							.createFromFile(fullapkPath.replace(".apk",
									".ttf"));

				} catch (Exception ex) {
					isFontLoaded = false;
				}

				return isFontLoaded;
			}

			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// On failure the download is reset to STATUS_DEFAULT, its database row is removed,
				// and the APK and both TTFs are deleted so the next tap starts a clean download.
				if (!result) {
					String fullapkPath = FileUtil
							.getSDPath(PreviewActivity.this)
							+ apkPath;
					PreviewActivity.this.download
							.setDownload_state(Constans.STATUS_DEFAULT);// 可下载状态
					AppDBHelp.getInstance(PreviewActivity.this).deleteDownload(
							download.getFontID());
					new File(fullapkPath).delete();

					new File(fullapkPath.replace(".apk", ".ttf"))
							.delete();
					new File(fullapkPath.replace(".apk", "_en.ttf"))
							.delete();

				}
				// Runs in both outcomes, so the pages appear after success or failure, showing the
				// reset state after a failure.
				instanceView();
				super.onPostExecute(result);
			};

		}.execute();
	}

	/**
	 * 获取本地TTF路径
	 * 
	 * @return
	 */
	private String getLocalPath() {
		// Resolves the "local" extra through getReallyFontPath; an absent extra falls back to the
		// APK-derived TTF path, so the result is a TTF path or null.
		return getReallyFontPath(getIntent().getStringExtra("local"));
	}

	@Override
	protected void onResume() {
		
			// Pairs with onPause so the analytics session covers only the time this activity is in
			// the foreground.
			MobclickAgent.onResume(this); // 友盟数据统计

		super.onResume();
	}
	@Override
	protected void onPause() {
		
			MobclickAgent.onPause(this); // 友盟数据统计
		super.onPause();
	}

	/**
	 * 处理小米字体设置的结果
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Receives the outcome of miuiSet's worker: what 0 carries an error text in obj to
			// toast, and what 1 opens the font settings; both close the wait dialog first.
			switch (msg.what) {
			case 0:
				HelpUtil.closeWaitDialog();
				Toast.makeText(PreviewActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				HelpUtil.closeWaitDialog();
				HelpUtil.jumpToMIUIFontSetting(PreviewActivity.this);
				break;
			default:
				break;
			}

		}
	};
}
