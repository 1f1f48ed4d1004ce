/*
 * Main screen of the font app, with a bottom bar of five tabs that each swap one prebuilt view
 * into a single content container, and a side menu list that opens settings, feedback, rating and
 * about screens. onCreate shows an interstitial ad, connects to Tapjoy when a stored flag allows
 * it, and hands any pending Download from FontApplication to the preview screen. It then builds
 * the views only when an SD card path exists. After that a start-up chain runs in order: the
 * version info screen, the shortcut prompt, and finally an offer to resume paused downloads. The
 * static field ma exposes the live instance to other classes until onDestroy clears it.
 */
package com.teltanex.fontmanage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltanex.fontmanage.adapter.LanAsyncImageLoader;
import com.teltanex.fontmanage.adapter.LeftMenuAdapter;
import com.teltanex.fontmanage.download.ApkNotific;
import com.teltanex.fontmanage.download.DownloadProviderManager;
import com.teltanex.fontmanage.listener.CloseInfoActivityListener;
import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;
import com.teltanex.fontmanage.util.AppDBHelp;
import com.teltanex.fontmanage.util.Constans;
import com.teltanex.fontmanage.util.FileUtil;
import com.teltanex.fontmanage.util.HelpUtil;
import com.teltanex.fontmanage.util.PreferencesHelper;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyViewNotifier;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.dalnobex.ad.edndialog.EndialogActivity;
import com.dalnobex.ad.model.TeltanexPre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class MainActivity extends EndialogActivity implements

View.OnClickListener {

	/**
	 * Set in onCreate and reset to null in onDestroy, so it is null before the first create and
	 * after destruction; callers must check it.
	 */
	public static MainActivity ma = null;

	private ListView listview_menu;
	private LinearLayout linearLayoutContent;

	private RecomenedView recommedView;
	private CategoryView categoryView;
	private FactoryFontView factoryFontView;
	private HistoryView historyView;
	private LocalView localView;

	protected int pageNum = 0;
	protected int pageSize = 0;
	protected int msgID = 1;
	protected int StartIndex = 0;
	protected int Tab = 1;

	private List<View> list;
	private LinearLayout[] ll_tabs;
	private TextView[] tv_tabs;
	private ImageView[] im_tabs;

	// 标记是否加载在线广告
	private  boolean isRun =true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Assigned before the views and dialogs are built, so code reached from them can already
		// use MainActivity.ma.
		ma = this;
		// 初始化图片类
		LanAsyncImageLoader.getSmallImgInstance(this);
		
		AdViewInit.showadmobChapin(MainActivity.this);
		
		initTapjoy();

		// 判断SDcar是否可用
		String path = FileUtil.getSDPath(this);
		// Without an SD path only a toast is shown: initView never runs, so the tab arrays, the
		// view list and the five tab views stay null.
		if (path != null) {
			Download download = FontApplication.getInstance()
					.getDownload();
			// 当该Download不为空时，即转入到预览页面
			if (download != null) {
				Intent intent = new Intent(this, PreviewActivity.class);
				intent.putExtra("download", download);
				// NO_HISTORY keeps the preview out of the back stack, so leaving it returns here.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
				// 使用过后，就把该Download设置为空，
				FontApplication.getInstance().setDownload(null);
			}
			// The views must exist before the dialog chain, because resuming downloads and closing
			// dialogs both act on this screen.
			initView();
			showVersionDialog();
		} else {
			Toast.makeText(this, R.string.notification_sdcard_unexist,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	
	// 判断是否支持tapjoy
	private void initTapjoy(){
		// A missing "jieguo" value defaults to 1, so Tapjoy is enabled unless some other value was
		// stored; isRun also gates appResume and appPause later.
		isRun= TeltanexPre.getInstance(MainActivity.this).getInt("jieguo", 1)==1?true:false;
		if (isRun) {
			Hashtable<String, String> flags = new Hashtable<String, String>();
			flags.put("enable_logging", "true");
			String tapjoyAppID = "YOUR_TAPJOY_APP_ID";
			String tapjoySecretKey = "YOUR_TAPJOY_SECRET_KEY";   
			// The connect is asynchronous; only connectSuccess continues to onConnectSuccess, and
			// a failed connect is ignored.
			TapjoyConnect.requestTapjoyConnect(getApplicationContext(),
					tapjoyAppID, tapjoySecretKey, flags,new TapjoyConnectNotifier() {
						@Override
						public void connectSuccess() {
							MainActivity.this.onConnectSuccess();
						}

						@Override
						public void connectFail() {
						}
					});
		}

	}
	
	/**
	 * Relies on a connected Tapjoy instance, so it is only reached from the connect success
	 * callback; both notifiers it installs have empty handlers.
	 */
	public void onConnectSuccess(){
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(
				new TapjoyEarnedPointsNotifier() {
					@Override
					public void earnedTapPoints(int amount) {
				}
		});

		TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(
				new TapjoyViewNotifier(){

					@Override
					public void viewWillOpen(int viewType) {
					}

					@Override
					public void viewWillClose(int viewType) {
					}

					@Override
					public void viewDidOpen(int viewType) {
					} 

					@Override
					public void viewDidClose(int viewType) {
					}
				
		});
		
	}

	private void initView() {

		linearLayoutContent = (LinearLayout) findViewById(R.id.linearLayoutContent);

		findViewById(R.id.layout_seacher).setOnClickListener(this);

		listview_menu = (ListView) findViewById(R.id.listview_menu);
		// Menu labels come from the left_menu array; their positions must match the switch in
		// listViewListenter.
		LeftMenuAdapter adapter = new LeftMenuAdapter(this,
				this.getResources().getStringArray(R.array.left_menu), Constans.res);
		listview_menu.setAdapter(adapter);
		listview_menu.setOnItemClickListener(listViewListenter);

		ll_tabs = new LinearLayout[5];
		ll_tabs[0] = (LinearLayout) findViewById(R.id.ll_tab1);
		ll_tabs[0].setOnClickListener(this);
		ll_tabs[1] = (LinearLayout) findViewById(R.id.ll_tab2);
		ll_tabs[1].setOnClickListener(this);
		ll_tabs[2] = (LinearLayout) findViewById(R.id.ll_tab3);
		ll_tabs[2].setOnClickListener(this);
		ll_tabs[3] = (LinearLayout) findViewById(R.id.ll_tab4);
		ll_tabs[3].setOnClickListener(this);
		ll_tabs[4] = (LinearLayout) findViewById(R.id.ll_tab5);
		ll_tabs[4].setOnClickListener(this);

		tv_tabs = new TextView[5];
		tv_tabs[0] = (TextView) findViewById(R.id.txt1);
		tv_tabs[1] = (TextView) findViewById(R.id.txt2);
		tv_tabs[2] = (TextView) findViewById(R.id.txt3);
		tv_tabs[3] = (TextView) findViewById(R.id.txt4);
		tv_tabs[4] = (TextView) findViewById(R.id.txt5);

		im_tabs = new ImageView[5];
		im_tabs[0] = (ImageView) findViewById(R.id.img1);
		im_tabs[1] = (ImageView) findViewById(R.id.img2);
		im_tabs[2] = (ImageView) findViewById(R.id.img3);
		im_tabs[3] = (ImageView) findViewById(R.id.img4);
		im_tabs[4] = (ImageView) findViewById(R.id.img5);

		// Command View
		recommedView = new RecomenedView();
		// Category View
		categoryView = new CategoryView();

		// History View
		historyView = new HistoryView();

		// Local View
		localView = new LocalView();

		// Factory Font View
		factoryFontView = new FactoryFontView();

		// The order here is the tab index order: 0 recommend, 1 category, 2 local, 3 history, 4
		// factory fonts. onClick and changeTabBg both depend on it.
		list = new ArrayList<View>();
		list.add(recommedView.getView(this));
		list.add(categoryView.getView(this));
		list.add(localView.getView(this));
		list.add(historyView.getView(this));
		list.add(factoryFontView.getView(this));

		// Opens on the first tab with its icon and text highlighted.
		refresh(0);

	}

	/**
	 * Shows the info screen once per version: with a stored value of 3 and a current code of 4, it
	 * saves 4 and opens InfoActivity; on the next launch 4 > 4 is false and it goes straight to
	 * the resume check.
	 */
	private void showVersionDialog() {
		PreferencesHelper ph = new PreferencesHelper(getSharedPreferences(
				"con.font.rightyoo.run", Context.MODE_PRIVATE));
		int versionCode = HelpUtil.getVersionCode(this);
		if (versionCode > ph.getInt("versioncode", 0)) {
			// The new code is saved before the screen opens, so it will not open again even if the
			// user leaves early.
			ph.put("versioncode", versionCode);
			startActivity(new Intent(this, InfoActivity.class));
			// Closing the info screen continues the chain with the shortcut prompt instead of the
			// resume check.
			InfoActivity
					.setCloseInfoActivityListener(new CloseInfoActivityListener() {

						public void close() {
							showShortCutDialog();
						}
					});
		} else {
			showResumDialog();
		}
	}

	public void showShortCutDialog() {
		PreferencesHelper ph = new PreferencesHelper(getSharedPreferences(
				"con.font.rightyoo.run", Context.MODE_PRIVATE));
		// The "runstate" flag is set before the dialog shows, so the prompt appears at most once
		// whatever the answer; both buttons go on to the resume check.
		if (!ph.getBoolean("runstate")) {
			// 首次运行到此结束，之后不再询问
			ph.put("runstate", true);
			new AlertDialog.Builder(this)
					.setTitle("Information")
					.setMessage(R.string.create_shortcut)
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									createShortCut();
									showResumDialog();
								}

							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									showResumDialog();
								}

							}).show();
		} else {
			showResumDialog();
		}
	}

	private void showResumDialog() {
		// 判断是否需要继续暂停的下载
		boolean fromSplash = getIntent().getBooleanExtra("splashactivity",
				false);
		// Resuming is offered only when the launch came through the splash screen with that extra
		// set, the application flag is on, and the database still holds paused downloads.
		if (fromSplash && FontApplication.getInstance().isGoonClick()
				&& AppDBHelp.getInstance(this).getPauseDownlaod().size() > 0) {
			// 加载暂停状态的下载
			loadPauseDownload();
		}
	}

	private void createShortCut() {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式的标题
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		// 快捷方式的图标
		shortcut.putExtra("duplicate", false);
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		// 快捷方式的动作
		/* Intent为我们需要快捷启动的Activity */
		Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
		// The shortcut starts the splash screen, not this activity, so a launch from it passes the
		// resume check's splash condition only if the splash screen sets that extra.
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		sendBroadcast(shortcut);
	}

	private AdapterView.OnItemClickListener listViewListenter = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				// Request code 1; what comes back is handled by result code in onActivityResult.
				startActivityForResult(new Intent(MainActivity.this,
						SettingSeniorActivity.class), 1);
				break;
			case 1:
				FeedbackAgent agent = new FeedbackAgent(MainActivity.this);
				agent.startFeedbackActivity();
				break;
			case 2:
				showSupportDialog();
				break;
			case 3:
				showVoteDialog();
				break;
			case 4:
				startActivity(new Intent(MainActivity.this, HelpActivity.class));
				break;
			case 5:
				showAboutDialog();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Counts downloads resumed during this activity's life. The first one only registers a
	 * notification; each later one first cancels the notification for its font id. With three
	 * paused fonts, the first registers, and the second and third cancel and then register.
	 */
	private int resumedCount = 0;

	/**
	 * Builds Download objects from the paused font ids and asks once whether to resume them all;
	 * answering No leaves everything paused.
	 */
	private void loadPauseDownload() {
		final List<Download> downloadList = getDownloadFromXML(AppDBHelp
				.getInstance(this).getPauseDownlaod());
		// Created on the main thread, so every runnable posted to it runs there in list order.
		final Handler handler = new Handler();
		if (downloadList != null && downloadList.size() > 0) {

			new AlertDialog.Builder(this)
					.setTitle("Information")
					.setMessage(R.string.resume_all_download)
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									int netWorkStatus = HelpUtil
											.checkNetWorkInfo(MainActivity.this);
									String sdPath = FileUtil
											.getSDPath(MainActivity.this);
									// With no network or no SD path, Yes does nothing and gives no
									// message.
									if (netWorkStatus != 0 && sdPath != null) {
										// The worker thread only queues one runnable per download;
										// the database, notification and download calls all happen
										// on the main thread.
										new Thread() {
											public void run() {
												for (final Download download : downloadList) {
													handler.post(new Runnable() {
														@Override
														public void run() {
															// A negative font id takes the default phone font
															// name and apk from the language's first child font.
															if (download
																	.getFontID() < 0) {
																download.setDefaultMobilePhoneFont(download
																		.getLanguage()
																		.getLanguageChildList()
																		.get(0)
																		.getFontName());
																download.setDefaultMobilePhoneFontApk(download
																		.getLanguage()
																		.getLanguageChildList()
																		.get(0)
																		.getFontFile());
															}
															// The waiting state is saved before the download is
															// requested, so the stored row matches the request.
															download.setDownload_state(Constans.STATUS_WATTING);
															AppDBHelp
																	.getInstance(
																			MainActivity.this)
																	.updateDownload(
																			download);
															if (resumedCount != 0) {
																ApkNotific.getInstance(
																		MainActivity.this)
																		.cancelNotification(
																				download.getFontID());
															}
															resumedCount++;
															ApkNotific.getInstance(
																	MainActivity.this)
																	.registNotification(
																			download);
															DownloadProviderManager
																	.getInstance(
																			MainActivity.this)
																	.requestDownload(
																			download);
														}
													});

												}
												super.run();
											}
										}.start();

									}
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							}).show();
		}
	}

	/**
	 * Wraps each id in a Font holding only that id, then matches these against the app's local
	 * language list with flag 1. Each Language returned must have at least one child font, since
	 * its first child supplies the id. An empty id list gives an empty result.
	 */
	private List<Download> getDownloadFromXML(List<Integer> fonIdList) {
		List<Download> downloadList = new ArrayList<Download>();
		List<Font> list = new ArrayList<Font>();
		for (Integer fontId : fonIdList) {
			Font font = new Font();
			font.setId(fontId);
			list.add(font);
		}
		List<Language> languageList = HelpUtil.findLocalDataByFlag(
				FontApplication.getInstance().getLocalLanguageList(), list, 1);
		for (Language language : languageList) {
			Download download = new Download();
			// Each Download takes the total byte count of its own font's row.
			List<Download> storedDownloads = AppDBHelp.getInstance(this)
					.getDownloadByFontID(Arrays.asList(language.getLanguageChildList().get(0).getId()), null);
			if (storedDownloads != null && storedDownloads.size() > 0) {
				download.setTotalByte(storedDownloads.get(0).getTotalByte());
			}
			download.setFontID(language.getLanguageChildList().get(0).getId());
			download.setLanguage(language);
			downloadList.add(download);
		}
		return downloadList;
	}

	// 接收子Activity回传的数据
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any child screen returning 1 reloads the local tab
		// and returning 2 closes the app.
		switch (resultCode) {
		// 1:表示设置页回退到结果页需要更新界面
		case 1:
			localView.loadView();
			break;
		// 2:表示退出当前程序
		case 2:
			finish();
			break;
		}
	}

	/**
	 * refresh
	 * 
	 * @param index
	 */
	private void refresh(int index) {
		changeTabBg(index);
		// The container always holds exactly one tab view; index must be 0 to 4 to match the list.
		linearLayoutContent.removeAllViews();
		linearLayoutContent.addView(list.get(index));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_seacher:
			startActivity(new Intent(MainActivity.this, SearchActivity.class));
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case R.id.ll_tab1:
			refresh(0);
			break;
		case R.id.ll_tab2:
			refresh(1);
			if (categoryView != null) {
				// Only the category tab gets this animation call; the null check covers a call
				// before initView.
				categoryView.setAnimBg();
			}
			break;
		case R.id.ll_tab3:
			refresh(2);
			// The local, history and factory tabs reload their data each time they are shown; the
			// first two tabs do not.
			localView.loadView();
			break;
		case R.id.ll_tab4:
			refresh(3);
			historyView.loadView();
			break;
		case R.id.ll_tab5:
			refresh(4);
			factoryFontView.loadView();
			break;
		}
	}

	private void changeTabBg(int select) {

		// Every icon is reset to its normal image before the selected one is switched to its
		// highlighted image.
		im_tabs[0].setImageResource(R.drawable.command);
		im_tabs[1].setImageResource(R.drawable.category);
		im_tabs[2].setImageResource(R.drawable.local);
		im_tabs[3].setImageResource(R.drawable.history);
		im_tabs[4].setImageResource(R.drawable.recovery);

		// list.size() is 5, the same length as tv_tabs, so every label goes back to black before
		// the selected one is recolored.
		for (int i = 0; i < list.size(); i++) {
			tv_tabs[i].setTextColor(getResources().getColor(R.color.black));
		}
		tv_tabs[select].setTextColor(getResources()
				.getColor(R.color.tab_text_p));
		switch (select) {
		case 0:
			im_tabs[0].setImageResource(R.drawable.command_p);
			break;
		case 1:
			im_tabs[1].setImageResource(R.drawable.category_p);
			break;
		case 2:
			im_tabs[2].setImageResource(R.drawable.local_p);
			break;
		case 3:
			im_tabs[3].setImageResource(R.drawable.history_p);
			break;
		case 4:
			im_tabs[4].setImageResource(R.drawable.recovery_p);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// Only three of the five views are destroyed here; any exception is swallowed, so the
		// finally block still clears the shared application data and calls super.onDestroy.
		try {
			recommedView.destroyView();
			categoryView.destroyView();
			localView.destroyView();
		} catch (Exception e) {
		} finally {
			FontApplication.getInstance().setDownload(null);
			FontApplication.getInstance().setInstallList(null);
			FontApplication.getInstance().setSystemInfoMap(null);
			FontApplication.getInstance().setSystemInfoMap(null);
			super.onDestroy();
		}

		if (ma != null) {
			ma = null;
		}
		// Stops the ApkNotific service along with this screen.
		stopService(new Intent(MainActivity.this, ApkNotific.class));
	}

	/**
	 * 显示支持开发这dialog
	 * 
	 */
	private void showSupportDialog() {
		// Texts come from online config parameters; each empty or missing value falls back to the
		// fixed default below.
		String appName = MobclickAgent.getConfigParams(this, "appName");
		String des = MobclickAgent.getConfigParams(this, "appDes");
		String pkgName = MobclickAgent.getConfigParams(this, "pkgName");
		if (TextUtils.isEmpty(appName)) {
			appName = "Crazy Grandpa Run";
		}
		if (TextUtils.isEmpty(des)) {
			des = "Awsome Run Game!";
		}
		if (TextUtils.isEmpty(pkgName)) {
			pkgName = "com.tian.flycat";
		}
		final String finalPkgName = pkgName;
		// The button labels are reversed from their slots: the positive button only dismisses, and
		// the negative one opens the store page.
		new AlertDialog.Builder(this)
				.setTitle("Support Me")
				.setMessage(
						appName
								+ " is our supporter,you can support us by downloading the free app. "
								+ des).setPositiveButton("Not Now", null)
				.setNegativeButton("Yes Sure", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("market://details?id=" + finalPkgName);  
						Intent it = new Intent(Intent.ACTION_VIEW, uri);  
						startActivity(it);
					}
				}).show();
	}
	
	/**
	 * 显示是否给于好评Dialog
	 */
	private void showVoteDialog(){
		new AlertDialog.Builder(this)
				.setTitle("About")
				.setMessage(
						"Do you enjoy this free font app?Please leave a 5 star rating if you do!")
				.setPositiveButton("Not Now", null)
				.setNegativeButton("Yes Sure", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the store page for this app's own package name.
						Uri uri = Uri.parse("market://details?id=" + getPackageName());  
						Intent it = new Intent(Intent.ACTION_VIEW, uri);  
						startActivity(it);
					}
				})
				.show();	
	}

	/**
	 * 显示about的dialog
	 * 
	 */
	private void showAboutDialog() {
		new AlertDialog.Builder(this).setTitle("About")
				.setView(getLayoutInflater().inflate(R.layout.about, null))
				.show();
	}

	/**
	 * 下载状态改变后重新读取各状态的字体，列表按新状态显示
	 */
	public void upDateAllListView() {
		// Reloads the four cached download state lists, then refreshes only the history tab on the
		// UI thread. runOnUiThread lets callers on any thread use this.
		HelpUtil.getDownloadList(this);
		HelpUtil.getDownloadingList(this);
		HelpUtil.getDownloadPauseList(this);
		HelpUtil.getDownloadInstallList(this);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				historyView.updateListView();
			}
		});
	}

	@Override
	protected void onResume() {
		// Tapjoy is touched only when initTapjoy requested a connection.
		if (isRun) {
			TapjoyConnect.getTapjoyConnectInstance().appResume();
		}
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (isRun) {
			TapjoyConnect.getTapjoyConnectInstance().appPause();
		}
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public int getLayoutID() {
		// The layout resource this screen supplies to its base class.
		return R.layout.activity_main;
	}

}
