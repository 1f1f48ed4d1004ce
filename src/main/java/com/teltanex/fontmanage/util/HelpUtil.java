/*
 * Static helpers for screen metrics, Gson parsing, network state, a shared wait dialog, launching
 * another app, and font category and download data. The download status lists are static fields.
 * Each is filled by its getDownload...List method and read by isDownload, so a getter must run
 * before isDownload can see that status. The wait dialog lives in one static field:
 * buildWaitDialog stores it, and setCancelable and closeWaitDialog act on it later. Category data
 * comes from SharedPreferences, with bundled assets as the fallback. findLocalDataByFlag then
 * matches server fonts against those local categories.
 */
package com.teltanex.fontmanage.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teltanex.fontmanage.FontApplication;
import com.teltanex.fontmanage.R;
import com.teltanex.fontmanage.model.Ad;
import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @ClassName: HelpUtil
 * @Description: 辅助使用到的一些帮助方法
 */
public class HelpUtil {

	/**
	 * Each list caches the last database query for one download status. It stays null until its
	 * matching getDownload...List call runs.
	 */
	public static List<Download> downloadList;
	public static List<Download> downloadingList;
	public static List<Download> downloadPauseList;
	public static List<Download> downloadInstallList;

	/**
	 * Holds the single wait dialog shared by buildWaitDialog, setCancelable and closeWaitDialog;
	 * each new build replaces the reference.
	 */
	private static ProgressDialog progressDialog = null;

	/**
	 * 通过flag来访问设备尺寸参数
	 * 
	 * @param context
	 * @param flag
	 *            0-->Pixels;1-->Height;2-->density
	 * @return
	 */
	public static float getMobileParams(Context context, int flag) {
		float result = 0;
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metric);
		// Any flag other than 0, 1 or 2 leaves result at 0.
		switch (flag) {
		case 0:
			result = metric.widthPixels;// 手机窗口宽度像素
			break;
		case 1:
			result = metric.heightPixels;// 手机窗口高度像素
			break;
		case 2:
			result = metric.density; // 屏幕密度逻辑密度
			break;
		}
		return result;
	}

	/**
	 * 获取手机窗口状态栏的高度
	 * 
	 * @param activity
	 * @return
	 */
	public static int getMobileFrameHeight(Context activity) {
		// Fallback pixel value returned when the reflective lookup below fails, since the catch
		// block swallows every exception.
		int statusBarHeight = 38;
		try {
			// Reads the id of the platform's internal status bar dimension by reflection, then
			// resolves it to pixels through the caller's resources.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int statusBarHeightId = Integer.parseInt(field.get(o).toString());
			statusBarHeight = activity.getResources().getDimensionPixelSize(statusBarHeightId);
		} catch (Exception e) {
		}
		return statusBarHeight; // 状态栏的高度
	}

	/**
	 * 通过String类型的相对文件路径dir获取字体的URI
	 * 
	 * @param context
	 * @param dir
	 * @return
	 */
	public static Uri String2URI(Context context, String dir) {
		Uri uri = null;
		// The SD path and dir are joined with no separator added between them. The method returns
		// null when no file exists at the result.
		File file = new File(FileUtil.getSDPath(context) + dir);
		if (file.exists()) {
			uri = Uri.parse(FileUtil.getSDPath(context) + dir);
		}
		return uri;
	}

	/**
	 * json --> object
	 * 
	 * @param resultStr
	 * @return
	 */
	public static Object JsonToObject(String resultStr, Class<?> clazz) {
		Gson gson = new Gson();
		return gson.fromJson(resultStr, clazz);
	}

	/**
	 * json --> List
	 * 
	 * @param resultStr
	 * @return
	 */
	public static List<Language> JsonToLanguageList(String resultStr) {
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds Language
		// objects instead of maps.
		return gson.fromJson(resultStr, new TypeToken<List<Language>>() {
		}.getType());
	}

	/**
	 * json --> List
	 * 
	 * @param resultStr
	 * @return
	 */
	public static List<Ad> JsonToAdList(String resultStr) {
		Gson gson = new Gson();
		List<Ad> tempAdList = gson.fromJson(resultStr,
				new TypeToken<List<Ad>>() {
				}.getType());
		List<Ad> AdList = new ArrayList<Ad>();
		// A non-empty list shorter than 13 is repeated up to exactly 13 entries. With 5 ads,
		// chengshu is 2, giving 10 entries; yushu is 3, so the first three are added again for 13.
		// Lists of 13 or more are copied unchanged.
		int neednum = 13;
		if (tempAdList.size() < neednum && tempAdList.size() > 0) {
			int chengshu = neednum / tempAdList.size();
			for (int i = 0; i < chengshu; i++) {
				for (Ad ad : tempAdList)
					AdList.add(ad);
			}
			int yushu = neednum % tempAdList.size();
			if (yushu != 0) {
				for (int i = 0; i < yushu; i++)
					AdList.add(tempAdList.get(i));
			}
		} else {
			AdList.addAll(tempAdList);
		}

		return AdList;
	}

	/**
	 * 判断是否为合法的http地址
	 * 
	 * @param httpurl
	 */
	public static void isLegalHttpUrl(String httpurl) {
		int indexhttp = httpurl.indexOf("://");
		if (indexhttp == -1)
			throw new IllegalArgumentException(httpurl
					+ " is not an right http url,no '://'");
		String protocol = "http";
		if (!httpurl.startsWith(protocol))
			throw new IllegalArgumentException(httpurl
					+ " is not an right http url,no \"" + protocol + "\"");
	}

	public static int checkNetWorkInfo(Context context) {
		// Returns 1 for a connected Wi-Fi network and 2 for a connected mobile network. It returns
		// 0 when nothing is connected or the active network is of another type.
		int flag = 0;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				// 当前使用无线网络
				flag = 1;
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				// 当前使用2G/3G网络
				flag = 2;
			}
		}
		return flag;
	}

	/**
	 * 获取系统当前时间
	 * 
	 * @return
	 */
	public static String getFormatDateString() {
		// A new formatter is built on each call; it uses the default time zone and 24-hour hours.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	/**
	 * 判断List对象或者是Array对象中是否含有特定的值对象
	 * 
	 * @param obj
	 * @param compare
	 * @return
	 */
	public static boolean isContain(Object obj, String compare) {
		// Returns true when any element occurs as a substring of compare: elements {"ab"} with
		// compare "xabx" give true. Null inputs or other object types give false.
		if (obj != null && compare != null) {
			if (obj instanceof String[]) {
				for (String s : (String[]) obj) {
					int index = compare.indexOf(s);
					if (index > -1)
						return true;
				}
			} else if (obj instanceof List<?>) {
				for (String s : (List<String>) obj) {
					int index = compare.indexOf(s);
					if (index > -1)
						return true;
				}
			}
		}

		return false;
	}

	/**
	 * 等份显示权重
	 * 
	 * @param num
	 * @param minOffset
	 * @return
	 */
	public static float[] getFloatPercent(int num, float minOffset) {
		// num must be at least 1 and minOffset at most 1; a negative minOffset is still accepted.
		if (num < 1 || minOffset > 1) {
			throw new IllegalArgumentException();
		}
		float[] percents = new float[num];
		// With num == 1 there is no step, so the result is {minOffset}. For num = 3 and
		// minOffset 0.4 the step is 0.3, giving {0.4, 0.7, 1.0}.
		float step = num > 1 ? (1.0F - minOffset) / (num - 1) : 0;
		// The loop has no condition; the return inside ends it once all num slots are filled.
		for (int i = 0;; i++) {
			if (i >= num)
				return percents;
			percents[i] = (minOffset + i * step);
		}
	}

	/**
	 * Shows an indeterminate, non-cancelable dialog and stores it in the shared field. If show
	 * throws, the exception is printed and the previously stored dialog, or null, is returned.
	 */
	public static Dialog buildWaitDialog(Context context) {
		try {
			progressDialog = ProgressDialog.show(context, null,
					"Wait a moment...", true, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return progressDialog;
	}

	/**
	 * Requires buildWaitDialog to have stored a dialog first.
	 */
	public static void setCancelable() {
		progressDialog.setCancelable(true);
	}

	public static void closeWaitDialog() {
		if (progressDialog != null) {
			// Dismisses the dialog but keeps the reference, so a later setCancelable still reaches
			// the dismissed dialog.
			progressDialog.dismiss();
		}
	}

	public static void jumpToMIUIFontSetting(Context context) {

		try {
			// Opens the named theme manager activity, and the cast assumes context is an Activity.
			// Any failure in the cast or in starting the activity is printed and swallowed.
			jumpToApp(context, "com.android.thememanager",
					"com.android.thememanager.ThemeResourceTabActivity");
			((Activity) context).overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void jumpToApp(Context context, String packageName,
			String className) throws Exception {
		jumpToApp(context, packageName, className, null, null);
	}

	private static void jumpToApp(Context context, String packageName,
			String className, String action, String category)
			throws Exception {
		// A null action is allowed, because the explicit class name alone selects the target.
		// FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
		Intent intent = new Intent(action);
		intent.setClassName(packageName, className);
		if (category != null)
			intent.addCategory(category);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static int getLanguageCategory(Context context, String language) {
		// Returns the 1-based position of language in the lan array, e.g. 3 when it equals the
		// third entry. It returns -1 when language is empty or not found.
		int category = -1;
		if (!TextUtils.isEmpty(language)) {
			String[] ln = context.getResources().getStringArray(R.array.lan);
			for (int i = 0; i < ln.length; i++) {
				if (language.equals(ln[i])) {
					category = i + 1;
					return category;
				}
			}
		}

		return category;
	}

	public static String getApkPackageName(Context context,
			String apkfileAbsolutePath) {
		// Parses the archive file without installing it, and returns null when the file cannot be
		// parsed or has no application info.
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(
				apkfileAbsolutePath, PackageManager.GET_ACTIVITIES);
		if (info != null && info.applicationInfo != null) {
			return info.applicationInfo.packageName;
		}
		return null;
	}

	/**
	 * 获取所有缓存在存储设备上的字体信息。
	 * 
	 * @return
	 */
	public static List<Download> getDownloadList(Context context) {

		AppDBHelp appDBHelp = AppDBHelp.getInstance(context);
		// Stores the result in the static field as well as returning it; isDownload reads this
		// field for category 3.
		downloadList = appDBHelp.getDownloadByFontID(null,
				new int[] { Constans.STATUS_NEEDINSTALL });
		return downloadList;

	}

	/**
	 * 获取所有正在下载的字体信息。
	 * 
	 * @return
	 */
	public static List<Download> getDownloadingList(Context context) {
		AppDBHelp appDBHelp = AppDBHelp.getInstance(context);
		// Waiting and downloading entries share one list, which isDownload reads as category 1.
		downloadingList = appDBHelp.getDownloadByFontID(null, new int[] {
				Constans.STATUS_WATTING, Constans.STATUS_DOWNLOADING });
		return downloadingList;
	}

	/**
	 * 获取所有已安装的字体信息。
	 * 
	 * @return
	 */
	public static List<Download> getDownloadInstallList(Context context) {
		AppDBHelp appDBHelp = AppDBHelp.getInstance(context);
		// isDownload reads this list as category 4.
		downloadInstallList = appDBHelp.getDownloadByFontID(null,
				new int[] { Constans.STATUS_OPEN });
		return downloadInstallList;
	}

	/**
	 * 获取所有暂停下载的字体信息。
	 * 
	 * @return
	 */
	public static List<Download> getDownloadPauseList(Context context) {
		AppDBHelp appDBHelp = AppDBHelp.getInstance(context);
		// isDownload reads this list as category 2.
		downloadPauseList = appDBHelp.getDownloadByFontID(null,
				new int[] { Constans.STATUS_STOP });
		return downloadPauseList;
	}

	/**
	 * 根据特定的字体信息判断是否在category指定的下载列表中
	 * 
	 * @param id
	 * @param category
	 *            1-->正在下载;2-->已暂停;3-->已下载;4-->已安装
	 * @return 字体在指定列表中时返回true
	 */
	public static boolean isDownload(String id, String apkName, int category) {
		List<Download> tmpDownloadList = null;
		// Any category outside 1 to 4 leaves the list null, so the result is false.
		switch (category) {
		case 1:
			tmpDownloadList = downloadingList;
			break;
		case 2:
			tmpDownloadList = downloadPauseList;
			break;
		case 3:
			tmpDownloadList = downloadList;
			break;
		case 4:
			tmpDownloadList = downloadInstallList;
			break;
		}

		if (tmpDownloadList != null) {
			List<String> tmp = new ArrayList<String>();
			String arg = id;
			for (Download d : tmpDownloadList) {
				// When apkName is non-empty, arg switches to it and is compared against stored APK
				// names; otherwise the font ID is compared. If both are empty nothing is collected
				// and the result is false.
				if (!TextUtils.isEmpty(id))
					tmp.add(d.getFontID() + "");
				if (!TextUtils.isEmpty(apkName)) {
					tmp.add(d.getApkName());
					arg = apkName;
				}
			}
			// Whole IDs and names are compared, so a stored ID "1" does not match an argument "12".
			return tmp.contains(arg);
		}
		return false;
	}

	public static void getInstallList(Context context) {
		PackageManager pManager = context.getPackageManager();
		List<PackageInfo> packageInfos = pManager
				.getInstalledPackages(0);
		List<String> nonSystemAppLabels = new ArrayList<String>();
		for (int i = 0; i < packageInfos.size(); i++) {
			// Keeps only packages without the system flag and collects their display labels.
			if ((packageInfos.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				nonSystemAppLabels.add(packageInfos.get(i).applicationInfo
						.loadLabel(pManager).toString());
			}
		}

		// An empty result leaves whatever list the application already holds.
		if (nonSystemAppLabels.size() > 0)
			FontApplication.getInstance().setInstallList(nonSystemAppLabels);
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Returns 0 when looking up the app's own package fails.
		return info != null ? info.versionCode : 0;
	}

	// 通过应用程序的标识获取对应的安装包名
	public static String getInstallPackagenamByLabel(Context context,
			String applabel) {
		PackageManager pManager = context.getPackageManager();
		List<PackageInfo> packageInfos = pManager
				.getInstalledPackages(0);
		// Returns the package name of the first non-system app whose label equals applabel
		// exactly, or null. A label is loaded for every installed package, so the cost grows with
		// the number of apps.
		for (int i = 0; i < packageInfos.size(); i++) {
			if ((packageInfos.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				String name = packageInfos.get(i).applicationInfo.loadLabel(
						pManager).toString();
				if (applabel.equals(name)) {
					return packageInfos.get(i).applicationInfo.packageName;
				}
			}
		}

		return null;
	}

	public static List<Language> loadLocalData(Context context) {
		List<Language> lanList = new ArrayList<Language>();
		Language lang = null;
		// Reads eight preference slots named category_preferences1 to 8, then appends the
		// factory_preferences asset. The list therefore holds at most nine entries.
		for (int j = 1; j < 9; j++) {
			PreferencesHelper helper = new PreferencesHelper(
					context.getSharedPreferences("category_preferences" + j,
							Context.MODE_PRIVATE));
			String result = helper.getString("category");
			// An empty stored value falls back to the asset file named after the same slot.
			if (TextUtils.isEmpty(result))
				try {
					result = IOUtil.InputStream2String(context.getResources()
							.getAssets().open("category_preferences" + j));
				} catch (IOException e) {
					e.printStackTrace();
				}

			// Slot 1 holds a list of languages, and only one matching entry of it is kept; every
			// other slot holds a single language.
			if (j == 1) {
				List<Language> tempList = null;
				try {
					tempList = HelpUtil.JsonToLanguageList(result);
				} catch (Exception e) {
					// A parse failure rereads the asset and parses again, and an exception from
					// this second parse is not caught.
					try {
						result = IOUtil.InputStream2String(context
								.getResources().getAssets()
								.open("category_preferences" + j));
					} catch (IOException ee) {
						ee.printStackTrace();
					}
					tempList = HelpUtil.JsonToLanguageList(result);
				} finally {
					if (tempList != null && tempList.size() > 0) {
						// 只取第一个名称含"简"的分类
						for (Language tmp : tempList) {
							int index = tmp.getLanguageName().indexOf("简");
							if (index > -1) {
								lang = tmp;
								lanList.add(lang);
								break;
							}
						}
					}
				}
			} else {
				try {
					lang = (Language) HelpUtil.JsonToObject(result,
							Language.class);
				} catch (Exception e) {
					try {
						result = IOUtil.InputStream2String(context
								.getResources().getAssets()
								.open("category_preferences" + j));
					} catch (IOException ee) {
						ee.printStackTrace();
					}
					lang = (Language) HelpUtil.JsonToObject(result,
							Language.class);
				} finally {
					// Added in finally, so a null parse result is still appended as a null entry.
					lanList.add(lang);
				}

			}
		}
		try {
			// If the factory asset cannot be read, the error is printed and that entry is left
			// out.
			String result = IOUtil.InputStream2String(context.getResources()
					.getAssets().open("factory_preferences"));
			lang = (Language) HelpUtil.JsonToObject(result, Language.class);
			lanList.add(lang);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return lanList;
	}

	public static List<Language> loadCategoryInitData(Context context) {
		List<Language> tmpList = null;
		PreferencesHelper helper = new PreferencesHelper(
				context.getSharedPreferences("category_preferences" + 1,
						Context.MODE_PRIVATE));
		String result = helper.getString("category");

		// An empty stored value is turned into an exception, so empty and unparsable preferences
		// both take the asset fallback.
		try {
			if (TextUtils.isEmpty(result))
				throw new Exception();
			tmpList = HelpUtil.JsonToLanguageList(result);
		} catch (Exception e) {
			try {
				result = IOUtil.InputStream2String(context.getResources()
						.getAssets().open("category_preferences" + 1));
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			tmpList = HelpUtil.JsonToLanguageList(result);
		}

		return tmpList;
	}

	/**
	 * 将字体数据根据字体名称和字体文件名匹配进行目标数据筛选
	 * 
	 * @param localLanguageList
	 * @param serverFontList
	 * @param flag
	 *            :1,根据FontID flag:2,根据FontFileName
	 * @return
	 */
	public static List<Language> findLocalDataByFlag(
			List<Language> localLanguageList, List<Font> serverFontList, int flag) {
		// Builds one single-font Language per server font that matches a local font, named after
		// the matching local category. Server fonts with no match add nothing.
		List<Language> languageList = new ArrayList<Language>();
		if (localLanguageList != null && localLanguageList.size() > 0
				&& serverFontList != null && serverFontList.size() > 0) {
			String idServer = "";
			String idLocal = "";
			serverLoop: for (Font serverFont : serverFontList) {
				for (Language lan : localLanguageList) {
					Language language = new Language();
					language.setLanguageName(lan.getLanguageName());
					List<Font> tmpList = null;
					for (Font f : lan.getLanguageChildList()) {
						switch (flag) {
						case 1:
							idServer = serverFont.getId() + "";
							idLocal = f.getId() + "";
							break;
						case 2:
							// Flag 2 compares only the last path segment, so a server "/a/b/x.ttf"
							// matches a local "fonts/x.ttf".
							idServer = new File(serverFont.getFontFile()).getName();
							idLocal = new File(f.getFontFile()).getName();
							break;
						}
						if (idServer.equals(idLocal)) {
							tmpList = new ArrayList<Font>();
							// A match changes the caller's own local Font object. For flag 2 its
							// file path becomes the server path, and in every case its pinyin is
							// set from the first character of its name.
							if (flag == 2)
								f.setFontFile(serverFont.getFontFile());
							f.setFontNamePinYin(PinYinUtil.getInstance()
									.getCharacterPinYin(
											f.getFontName().charAt(0)));
							tmpList.add(f);
							language.setLanguageChildList(tmpList);
							languageList.add(language);
							// Jumps to the next server font after the first match, so each server
							// font adds at most one entry even when several local fonts match it.
							continue serverLoop;
						}
					}
				}
			}
		}

		return languageList;
	}

	/**
	 * Checks if is mi.
	 * 
	 * @return true, if is mi
	 */
	public static boolean isMI() {
		// True only when external storage is mounted and one of the build checks matches. The
		// model test looks for an "MI" substring after upper-casing, so any model containing those
		// two letters in any case passes.
		return (Build.MODEL.toUpperCase().indexOf("MI") > -1
				|| Build.DISPLAY.toLowerCase().contains("miui")
				|| Build.HOST.toLowerCase().contains("miui"))
				&& android.os.Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED);
	}

}
