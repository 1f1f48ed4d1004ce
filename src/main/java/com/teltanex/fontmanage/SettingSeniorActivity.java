/*
 * Settings screen with three on/off options (resume downloads, silent, status-bar notice), a
 * download-path choice and a cache-clearing dialog. onCreate takes the three flags from
 * FontApplication but draws their checkbox images from the "settingsenior_preferences" store, and
 * it also loads the path and cache choices from that store. Each tap flips a flag and redraws its
 * image. onPause writes every value back to the store and writes the flags to FontApplication too.
 * Clearing builds a set of folders under the confirmed root and passes them to toClear, which
 * checks for running downloads before it deletes anything.
 */
package com.teltanex.fontmanage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.teltanex.fontmanage.download.ApkNotific;
import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.util.AppDBHelp;
import com.teltanex.fontmanage.util.Constans;
import com.teltanex.fontmanage.util.FileUtil;
import com.teltanex.fontmanage.util.PreferencesHelper;

import java.io.File;
import java.util.List;

/**
 * 设置
 */
public class SettingSeniorActivity extends Activity implements View.OnClickListener {
	/**
	 * Working copies of the three options; they reach FontApplication and the preferences store
	 * only in onPause.
	 */
	private boolean isGoonClick = false;// 是否断网续传
	private boolean isSoundClick = false;// 是否静音
	private boolean isNotifyClick = false;// 是否状态栏提醒
	/**
	 * Path index 0 is the memory card and 1 the phone path; tmpSingleChoice holds the row ticked
	 * in the open dialog, singleChoice the last confirmed one.
	 */
	private int tmpSingleChoice = 0;// 设置下载路径选项(临时的)
	private int singleChoice = 0;// 设置下载路径选项(最终的)
	/**
	 * Index 0 is the picture cache and 1 the font cache; the same array seeds the clear-cache
	 * dialog and its listener writes each tick back into it, so the ticks persist through onPause.
	 */
	private boolean[] multiChoice = new boolean[2];// 清理缓存选项
	/**
	 * Assigned only in onPause; onCreate reads through a local helper of the same name instead.
	 */
	private PreferencesHelper preferencesHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_senior);
		findViewById(R.id.layout_head).setOnClickListener(this);
		findViewById(R.id.layout_isGoon).setOnClickListener(this);
		findViewById(R.id.layout_isSound).setOnClickListener(this);
		findViewById(R.id.layout_isNotify).setOnClickListener(this);
		findViewById(R.id.downloadpathsetting).setOnClickListener(this);
		findViewById(R.id.clearcache).setOnClickListener(this);
		// 恢复设置
		isGoonClick = FontApplication.getInstance().isGoonClick();
		isSoundClick = FontApplication.getInstance().isSoundClick();
		isNotifyClick = FontApplication.getInstance().isNotifyClick();
		// Checkbox images are switched to checkbox_s only for keys stored as true, while the flag
		// values themselves come from FontApplication above.
		PreferencesHelper preferencesHelper = new PreferencesHelper(getSharedPreferences("settingsenior_preferences", Context.MODE_PRIVATE));
		if (preferencesHelper.getBoolean("settingsenior_isgoon")) {
			findViewById(R.id.img_isGoon).setBackgroundResource(R.drawable.checkbox_s);
		}
		if (preferencesHelper.getBoolean("settingsenior_issilent")) {
			findViewById(R.id.img_isSound).setBackgroundResource(R.drawable.checkbox_s);
		}
		if (preferencesHelper.getBoolean("settingsenior_isnotify")) {
			findViewById(R.id.img_isNotify).setBackgroundResource(R.drawable.checkbox_s);
		}
		// 未选择扩展卡路径时，使用手机路径
		if (!preferencesHelper.getBoolean("settingsenior_downloadpath")) {

			// When the key reads false both indexes become 1 and the dialog opens with the phone
			// row ticked; when true they keep 0, the card row.
			singleChoice = 1;
			tmpSingleChoice = 1;
		}
		if (preferencesHelper.getBoolean("settingsenior_piccache")) {
			multiChoice[0] = true;
		}
		if (preferencesHelper.getBoolean("settingsenior_fontcache")) {
			multiChoice[1] = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The header row acts as a back button.
		case R.id.layout_head:
			onBackPressed();
			break;
		case R.id.layout_isGoon:// 是否断网续传
			// Each tap inverts the flag and redraws its image to match; nothing is stored until
			// onPause.
			isGoonClick = isGoonClick ? false : true;
			findViewById(R.id.img_isGoon).setBackgroundResource(isGoonClick ? R.drawable.checkbox_s : R.drawable.checkbox);
			break;
		case R.id.layout_isSound:// 是否静音
			isSoundClick = isSoundClick ? false : true;
			findViewById(R.id.img_isSound).setBackgroundResource(isSoundClick ? R.drawable.checkbox_s : R.drawable.checkbox);
			break;
		case R.id.layout_isNotify:// 是否状态栏提醒
			isNotifyClick = isNotifyClick ? false : true;
			findViewById(R.id.img_isNotify).setBackgroundResource(isNotifyClick ? R.drawable.checkbox_s : R.drawable.checkbox);
			break;
		case R.id.downloadpathsetting:// 设置下载路径
			// setCancelable(false) stops back and outside touches from closing the dialog, so only
			// Ok or Cancel end it.
			AlertDialog.Builder downloadPathBuilder = new AlertDialog.Builder(this);
			downloadPathBuilder.setTitle(R.string.downloadpathsetting)
					.setCancelable(false)
					.setSingleChoiceItems(
							R.array.downloadpathchoice,
							singleChoice,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The pick is held here and only copied to singleChoice when
									// Ok is pressed; Cancel puts it back.
									tmpSingleChoice = which;
								}
							})
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									singleChoice = tmpSingleChoice;
									dialog.dismiss();
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									tmpSingleChoice = singleChoice;
									dialog.dismiss();
								}
							}).show();
			break;
		case R.id.clearcache:// 清理缓存
			AlertDialog.Builder clearCacheBuilder = new AlertDialog.Builder(this);
			clearCacheBuilder.setTitle(R.string.clearcache)
					.setCancelable(false)
					.setMultiChoiceItems(
							R.array.clearcachechoice,
							multiChoice,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which, boolean isChecked) {
									multiChoice[which] = isChecked;
								}
							})
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Five slots cover the most folders one clear can remove;
									// unfilled slots stay null and toClear skips them.
									File[] files = new File[5];
									File dir;
									// The folder comes from the confirmed path choice (Cancel
									// puts the pending one back). The phone path is also used
									// when no real card path is found.
									if (tmpSingleChoice == 0
											&& FileUtil.getReallySDPath() != null) {
										dir = FileUtil.getReallySDPath();
									} else {
										dir = FileUtil
												.getPhonePath(SettingSeniorActivity.this);
									}
									// The picture cache maps to the head, grid, preview and thum
									// folders, the font cache to the font folder. Example: both
									// ticked fills all five slots, pictures only fills slots 0 to
									// 3, fonts only fills slot 0, and neither leaves every slot
									// null, so toClear deletes nothing and shows the clearnoresult
									// message.
									if (multiChoice[0] && multiChoice[1]) {
										files[0] = new File(dir,
												"/ru_font/head/");// 清除图片相关文件
										files[1] = new File(dir,
												"/ru_font/grid/");// 清除图片相关文件
										files[2] = new File(dir,
												"/ru_font/preview/");// 清除图片相关文件
										files[3] = new File(dir,
												"/ru_font/thum/");// 清除图片相关文件
										files[4] = new File(dir,
												"/ru_font/font/");// 清除字体相关文件
									} else if (multiChoice[0]) {
										files[0] = new File(dir,
												"/ru_font/head/");// 清除图片相关文件
										files[1] = new File(dir,
												"/ru_font/grid/");// 清除图片相关文件
										files[2] = new File(dir,
												"/ru_font/preview/");// 清除图片相关文件
										files[3] = new File(dir,
												"/ru_font/thum/");// 清除图片相关文件
									} else if (multiChoice[1]) {
										files[0] = new File(dir,
												"/ru_font/font/");// 清除字体相关文件
									}
									if (files != null && files.length > 0) {
										toClear(files);
									}
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every leave of the screen, not just back, so the store and FontApplication hold
		// what was on screen.
		preferencesHelper = new PreferencesHelper(getSharedPreferences("settingsenior_preferences", Context.MODE_PRIVATE));
		preferencesHelper.put("settingsenior_isgoon", isGoonClick);
		FontApplication.getInstance().setGoonClick(isGoonClick);
		preferencesHelper.put("settingsenior_issilent", isSoundClick);
		FontApplication.getInstance().setSoundClick(isSoundClick);
		preferencesHelper.put("settingsenior_isnotify", isNotifyClick);
		FontApplication.getInstance().setNotifyClick(isNotifyClick);
		// Example: singleChoice 0 (card) is stored as true and 1 (phone) as false, which onCreate
		// turns back into index 0 or 1.
		preferencesHelper.put("settingsenior_downloadpath", (singleChoice == 0) ? true : false);
		FileUtil.newFile(this, Constans.CACHADOWMLOADFONTPATH, "");
		preferencesHelper.put("settingsenior_piccache", multiChoice[0]);
		preferencesHelper.put("settingsenior_fontcache", multiChoice[1]);
	}

	/**
	 * 检查是否正在下载，然后清理缓存
	 */
	private void toClear(File[] files) {
		// Stays true unless a font-cache clear meets a running download; then nothing at all is
		// deleted, picture folders included.
		boolean isClear = true;
		// Queries the download records in STATUS_DOWNLOADING, with null given for the font-ID
		// argument.
		List<Download> downloadingList = AppDBHelp.getInstance(this)
				.getDownloadByFontID(null,
						new int[] { Constans.STATUS_DOWNLOADING });
		// Only the font cache is checked against downloads; a picture-only clear skips this step.
		if (multiChoice[1]) {
			if (downloadingList != null && downloadingList.size() > 0) {
				isClear = false;
				new AlertDialog.Builder(this)
						.setTitle("Information")
						.setCancelable(false)
						.setMessage(R.string.clearcache_warn)
						.setPositiveButton(R.string.iknow,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			} else {
				// 清除下载通知
				ApkNotific.getInstance(SettingSeniorActivity.this)
						.cancelAllNotification();
				// 清空下载数据表
				AppDBHelp.getInstance(this).truncateDownload();
			}
		}

		if (isClear) {
			long size = 0;
			// The value each deleteAbosluteFile call returns is added to size, which the result
			// message then shows through FileUtil.formMatFileSize.
			for (File f : files) {
				if (f != null) {
					size += FileUtil.deleteAbosluteFile(f.getAbsolutePath());
					FileUtil.size = 0;
				}
			}
			// A total of 0, as when no box was ticked, gives the clearnoresult message instead.
			if (size > 0) {
				new AlertDialog.Builder(this)
						.setTitle("Information")
						.setCancelable(false)
						.setMessage(
								getString(R.string.clearresult,
										FileUtil.formMatFileSize(size)))
						.setPositiveButton(R.string.iknow,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			} else {
				new AlertDialog.Builder(this)
						.setTitle("Information")
						.setCancelable(false)
						.setMessage(R.string.clearnoresult)
						.setPositiveButton(R.string.iknow,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Returns result code 1 with an intent naming MainActivity, then finishes with a fade in
		// place of the default transition.
		Intent i = new Intent(this, MainActivity.class);
		setResult(1, i);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		finish();
	}
}
