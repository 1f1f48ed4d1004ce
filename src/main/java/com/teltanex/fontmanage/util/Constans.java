/*
 * Holds the shared constants of the font app: cache folder paths relative to the storage root,
 * HTTP timeouts, SharedPreferences file names and keys, download status codes, server URLs,
 * recommendation counts and left-menu icons. FileUtil and FontInit read these values, so a change
 * here moves files, settings or status values for all of them.
 */
package com.teltanex.fontmanage.util;

import com.teltanex.fontmanage.R;

public class Constans {
	
	//动态加载字体的缓存文件夹
	public static final String CACHADOWMLOADFONTPATH = "/ru_font/font/";
	
	/**
	 * Like the other CACHA paths, this begins and ends with a slash because FileUtil appends it
	 * straight onto the storage root from getSDPath.
	 */
	public static final String CACHAHEADPICPATH = "/ru_font/head/";
	
	public static final String CACHAPREVIEWPICPATH = "/ru_font/preview/";
	
	public static final String CACHATHUMPICPATH = "/ru_font/thum/";
	
	public static final String CACHAGRIDPICPATH = "/ru_font/grid/";
	
	public static final String CACHAPATH = "/ru_font/";

	//http请求连接超时参数
	public static final int HTTP_CONNECT_TIMEOUT = 20000;

	//http请求读取超时参数
	public static final int HTTP_READ_TIMEOUT = 20000;
	
	/**
	 * Name of the preferences file that holds every SETTINGSENIOR_* key below. FontInit writes
	 * their first-run defaults here, and getSDPath reads the download-path flag from it.
	 */
	public static final String SETTINGSENIOR_PREFRERENCESNAME = "settingsenior_preferences";
	
	//离线阅读
	public static final String SETTINGSENIOR_ISGOON_PREFRERENCESKEY = "settingsenior_isgoon";
	
	//是否静音提示
	public static final String SETTINGSENIOR_ISSILENT_PREFRERENCESKEY = "settingsenior_issilent";
	
	//是否显示通知栏
	public static final String SETTINGSENIOR_ISNOTIFY_PREFRERENCESKEY = "settingsenior_isnotify";
	
	//下载路径
	public static final String SETTINGSENIOR_DOWNLOADPATH_PREFRERENCESKEY = "settingsenior_downloadpath";
	
	//缓存图片
	public static final String SETTINGSENIOR_PICCACHE_PREFRERENCESKEY = "settingsenior_piccache";
	
	//字体缓存
	public static final String SETTINGSENIOR_FONTCACHE_PREFRERENCESKEY = "settingsenior_fontcache";
	
	//版本号
	public static final String VERSIONCODE_PREFRERENCESKEY = "versioncode";
	
	//首次运行
	public static final String RUN_PREFRERENCESNAME = "con.font.rightyoo.run";
	
	/**
	 * Key in the RUN_PREFRERENCESNAME file. FontInit treats a false value as the first run and
	 * then writes the SETTINGSENIOR defaults.
	 */
	public static final String RUN_PREFRERENCESKEY = "runstate";
	
	
	//分类顺序
	public static final String CATEGORY_PREFRERENCESNAME = "category_preferences";
	
	public static final String CATEGORY_PREFRERENCESKEY = "category";
	
	/**
	 * The STATUS_* codes from 0 to 6 are download states. FontInit queries the database for
	 * STATUS_DOWNLOADING and puts queued fonts back as STATUS_WATTING, so these values must stay
	 * distinct.
	 */
	public static final int STATUS_DEFAULT = 0X00;// 下载之前  进度条显示的颜色
	
	public static final int STATUS_WATTING = 0X01;// 等待下载
	
	public static final int STATUS_DOWNLOADING = 0X02;// 下载中
	
	public static final int STATUS_NEEDINSTALL = 0X03 ;//下载完成，但需要安装
	
	public static final int STATUS_OPEN = 0X04 ;//已安装，打开
	
	public static final int STATUS_STOP = 0X05 ;//暂停
	
	public static final int STATUS_CANCLESELL = 0X06; //清空下载缓存
	
	public static final String URLSERACHCOMMEND = "http://203.0.113.10/wallpaperMarket/AdServlet?action=fontManagerSearch";
	
	//离线数据加载
	public static final String SEACHERRECOMMEND_PREFRERENCESKEY = "searchrecommend";
	
	public static final String SEACHERRECOMMEND_PREFRERENCESNAME = "searchrecommend_preferences";

	//左侧广告
	public static final String  LEFTADKEY = "ad";
	
	/**
	 * LEFTADKEY and EXITADKEY share the key "ad", but they live in separate preference files, so
	 * the two stored values do not overwrite each other.
	 */
	public static final String  LEFTADNAME = "leftad_preferences";
	
	//退出广告
	public static final String  EXITADKEY = "ad";
	
	public static final String  EXITADNAME = "exitad_preferences";
	
	//离线数据加载
	public static final String RECOMMEND_PREFRERENCESKEY ="recommend";
	
	public static final String RECOMMEND_PREFRERENCESNAME = "recommend_preferences";
	//推荐头部数量
	public static final int RECOMMENDHEADCOUNT = 3;
	//推荐Grid数量
	public static final int RECOMMENDGRIDCOUNT = 6;
	
	public static final String URL = "http://203.0.113.10/fontsHousekeeper/mobile_getFontsByJson.action";
	
	/**
	 * Six left-menu icon drawables in a fixed order. Any index into this array must stay below
	 * six.
	 */
	public final static int[] res ={R.drawable.left_setting,R.drawable.left_report,
		R.drawable.left_support,R.drawable.left_star,R.drawable.left_help,
		R.drawable.left_about};
	
	

}
