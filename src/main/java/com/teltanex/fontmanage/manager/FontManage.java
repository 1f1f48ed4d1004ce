/*
 * Runs each server request on a background AsyncTask: the request's JSON is posted, and the
 * command ID decides whether the reply is checked as JSON and saved to SharedPreferences or
 * written as a picture into a folder. A JSON reply that fails to read or parse is replaced by a
 * bundled asset named like its preferences file. All requests share one singleton whose context
 * field each webServerRequest overwrites. When the work ends, the callback gets the command ID on
 * the UI thread, even after getHttpPost has caught and logged a failure.
 */
package com.teltanex.fontmanage.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.teltanex.fontmanage.listener.LoadDataCallback;
import com.teltanex.fontmanage.model.Language;
import com.teltanex.fontmanage.request.BaseRequest;
import com.teltanex.fontmanage.request.GetCategoryRequest;
import com.teltanex.fontmanage.request.GetDownloadPicRequest;
import com.teltanex.fontmanage.request.GetFactoryPicRequest;
import com.teltanex.fontmanage.request.IRequest;
import com.teltanex.fontmanage.request.Param;
import com.teltanex.fontmanage.util.HelpUtil;
import com.teltanex.fontmanage.util.HttpConnectWrapper;
import com.teltanex.fontmanage.util.IOUtil;
import com.teltanex.fontmanage.util.LogUtil;
import com.teltanex.fontmanage.util.PreferencesHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * 从服务器请求数据 管理者 把请求到的  缩略图 预览图 缓存到 手机上
 */
public class FontManage{
	/**
	 * Lazily created single instance; getInstance is synchronized so two threads cannot each build
	 * one.
	 */
	private static FontManage fontManager;
	private FontManage(){};
	/**
	 * Overwritten by each webServerRequest and read later on the worker thread, so overlapping
	 * requests use the latest context.
	 */
	private  Context context;
	private PreferencesHelper preferencesHelper;
	public static synchronized FontManage getInstance(){
		if(fontManager == null){
			fontManager = new FontManage();
		}
		return fontManager;
	}
	
	public void webServerRequest(Context context,BaseRequest baseRequest,LoadDataCallback loadDataCallback){
		this.context = context;
		new LoadDataTask().execute(new Param(baseRequest, loadDataCallback));
	}
	
	/**
	 * 请求服务器方法 json，解析失败时使用 assets 目录默认的 json 数据
	 * @param param 请求及回调
	 */
	private void getHttpPost(Param param){
		InputStream  is = null;
		try {
			HttpConnectWrapper wrapper = new HttpConnectWrapper(context);
			Hashtable<String, String> headers = new Hashtable<String, String>();
			// 设置传送压缩格式
			headers.put("accept-encoding", "gzip");   
			// Only the search-ad command posts to the ad endpoint; every other command ID goes to
			// the font endpoint.
			String url;
			switch(param.baseRequest.CommandID){
				case IRequest.GET_SEARCHERAD:
					url = "http://203.0.113.10/wallpaperMarket/AdServlet?action=fontManagerSearch";
					break;
				default:
					url = "http://203.0.113.10/fontsHousekeeper/mobile_getFontsByJson.action";
					break;
			}
			is = wrapper.httpPost(url, param.baseRequest.toJson().getBytes(), headers);
			if(is != null){
				switch(param.baseRequest.CommandID){
				case IRequest.GET_RECOMMENDJSON:
					// 返回语言主题
					String tmpJson = "";
						// Parsing only checks the reply; if it throws, the bundled default
						// replaces it, and finally saves whatever string is then held.
						try {
							tmpJson = IOUtil.InputStream2String(is);
							HelpUtil.JsonToLanguageList(tmpJson);
						} catch (Exception e) {
							// 解析服务器json异常   拿默认的数据 
							tmpJson = IOUtil.InputStream2String(context.getResources().getAssets().open("recommend_preferences"));
						}finally{
							savePreferences("recommend_preferences","recommend",tmpJson);
						}
					break;
				case IRequest.GET_CATEGORYJSON:
					// 根据语言ID返回分类列表
					int languageCategory = -1;
					String tmpJson2 = "";
					try {
						tmpJson2 = IOUtil.InputStream2String(is);
						// A language ID of -1 fixes category 1 and expects a language list; other
						// IDs map the language name to a category and expect one Language object.
						// The category number names both files, so category 1 gives
						// category_preferences1.
						if(((GetCategoryRequest)param.baseRequest).languageID==-1){
							languageCategory = 1;
							HelpUtil.JsonToLanguageList(tmpJson2);
						}else{
							languageCategory = HelpUtil.getLanguageCategory(context, ((GetCategoryRequest)param.baseRequest).languageName);
							HelpUtil.JsonToObject(tmpJson2, Language.class);
						}
					}catch(Exception e){
						//解析服务器json异常   拿默认的数据 
						Log.i("", "hel:服务器json异常，拿默认数据。json:"+tmpJson2);
						tmpJson2 = IOUtil.InputStream2String(context.getResources().getAssets().open("category_preferences"+languageCategory));
					}finally{
						savePreferences("category_preferences"+languageCategory,"category",tmpJson2 );
					}
					break;
				case IRequest.GET_DOWNLOADPREVIEW:
					// 下载预览图
					writePicture(is, "/ru_font/preview/", ((GetDownloadPicRequest)param.baseRequest).picName);
					break;
				case IRequest.GET_DOWNLOADTHUM:
					// 下载缩略图
					writePicture(is, "/ru_font/thum/", ((GetDownloadPicRequest)param.baseRequest).picName);
					break;
				case IRequest.GET_FACTORYFONT:
					// 获取预览和缩略
					writePicture(is, 
							((GetFactoryPicRequest)param.baseRequest).defaultMobilePhoneFileName.indexOf("_pre.png")>-1?"/ru_font/preview/":"/ru_font/thum/",
							((GetFactoryPicRequest)param.baseRequest).defaultMobilePhoneFileName);
					break;
				case IRequest.GET_SEARCHERAD:
					String tmpJson3 = "";
					try{
						tmpJson3 = IOUtil.InputStream2String(is);		
						HelpUtil.JsonToAdList(tmpJson3);
					} catch (Exception e) {
						// 解析服务器json异常   拿默认的数据 
						tmpJson3 = IOUtil.InputStream2String(context.getResources().getAssets().open("searchrecommend_preferences"));
					}finally{
						savePreferences("searchrecommend_preferences","searchrecommend",tmpJson3);
					}
					break;
				case IRequest.GET_RECOMMENDPIC:
					String folder = "/ru_font/preview/";
					String picName =  ((GetDownloadPicRequest)param.baseRequest).picName;
					// pic_flag 1 selects the head folder and 2 the grid folder; any other value
					// keeps the preview folder.
					switch(((GetDownloadPicRequest)param.baseRequest).pic_flag){
						case 1: folder = "/ru_font/head/"; break;
						case 2: folder = "/ru_font/grid/"; break;
					}
					writePicture(is, folder, picName);
					break;
				
				
				}
			}
			
		} catch (Exception e) {
			// Connection, cast and asset failures all end here and are only logged, so
			// LoadDataTask still runs the callback.
			LogUtil.e("服务器异常!"+e.getMessage());
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * 把图片写入指定目录，文件名不得跳出该目录
	 */
	private void writePicture(InputStream is, String folder, String fileName) throws Exception {
		// A rejected name is logged and skipped without throwing, leaving the stream unread for
		// the outer finally to close.
		if(!isInsideFolder(folder, fileName)){
			LogUtil.e("图片文件名无效:"+fileName);
			return;
		}
		IOUtil.writeToSD(context, is, folder, fileName);
	}

	/**
	 * Canonical paths apply .. segments and links before comparing: with folder /ru_font/thum/,
	 * a.png resolves to /ru_font/thum/a.png and passes, while ../x.png resolves to /ru_font/x.png
	 * and fails. A null name or an I/O error also gives false.
	 */
	private static boolean isInsideFolder(String folder, String fileName){
		if(fileName == null){
			return false;
		}
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(base, fileName).getCanonicalPath();
			// The trailing separator rejects a sibling like /ru_font/thumbs/a.png that shares the
			// folder's text as a prefix.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	private void savePreferences(String preferencesName,String mapName,String value){
		// Empty text and an empty JSON array are not saved, so the previously stored value is
		// kept.
		if(!TextUtils.isEmpty(value)&&!"[]".equals(value)){
			preferencesHelper = new PreferencesHelper(context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE));
			preferencesHelper.put(mapName, value);
		}
	}
	
	/**
	 * Keeps the Param in a field because onPostExecute, on the UI thread, gets only the void
	 * result.
	 */
	class LoadDataTask extends AsyncTask<Param, Void, Void>{
		private Param param;
		@Override
		protected Void doInBackground(Param... params) {
			param = params[0];
			getHttpPost(param);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(param.loadDataCallback!= null){
				param.loadDataCallback.callback(param.baseRequest.CommandID);
			}
		}
	}

}
