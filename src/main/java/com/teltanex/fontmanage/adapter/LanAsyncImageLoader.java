/*
 * Loads font preview and recommendation images off the calling thread and hands them back through
 * a callback, keeping decoded drawables in a soft-reference cache. loadDrawable picks a folder and
 * file name from the first Font of a Language and returns a cached drawable if it is still alive;
 * otherwise it queues an ImgRunnable on a five-thread pool and returns null. The runnable reads
 * the file from storage if it exists, or else downloads it through loadImageFromUrl, which saves
 * the stream to that same path and decodes it. The result is cached and posted to a Handler, which
 * calls the callback with the font id. One instance is shared through getSmallImgInstance.
 */
package com.teltanex.fontmanage.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;
import com.teltanex.fontmanage.request.GetDownloadPicRequest;
import com.teltanex.fontmanage.request.GetFactoryPicRequest;
import com.teltanex.fontmanage.request.IRequest;
import com.teltanex.fontmanage.util.FileUtil;
import com.teltanex.fontmanage.util.HelpUtil;
import com.teltanex.fontmanage.util.HttpConnectWrapper;
import com.teltanex.fontmanage.util.IOUtil;
import com.teltanex.fontmanage.util.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LanAsyncImageLoader {
	/**
	 * Keyed by file name, with a "recommend" prefix for categories above 0, so a preview and a
	 * recommendation image with the same name get separate entries; soft references let the
	 * runtime drop images under memory pressure.
	 */
	private Map<String, SoftReference<Drawable>> imageCache;
	// ThreadPool
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	private Context context;
	/**
	 * Upper bound in milliseconds on retrying a download in ImgRunnable.
	 */
	private long delayTime = 15000;

	private LanAsyncImageLoader(Context context) {
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
		this.context = context;
	}

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized LanAsyncImageLoader getSmallImgInstance(Context context) {
		if (smallInstance == null) {
			smallInstance=new LanAsyncImageLoader(context);
		}
		return smallInstance;
	}
	
	private static LanAsyncImageLoader smallInstance = null;

	public Drawable loadDrawable(int picCaterory, final Language language,
			final ImageCallBack imageCallBack) {
		Font font = language.getLanguageChildList().get(0);
		String	filepath  ="/ru_font/preview/";
		String	filename = font.getFontDownloadPreview();
		// Category 1 reads the recommendation image from the head folder and 2 from the grid
		// folder; 0 and any other value read the download preview.
		switch (picCaterory) {
		case 1:
			filepath  ="/ru_font/head/";
			filename = font.getFontRecommendPic();
			break;
		case 2:
			filepath  ="/ru_font/grid/";
			filename = font.getFontRecommendPic();
			break;
		default:
			break;
		}
		// Created on the calling thread, so that thread needs a Looper and the callback runs back
		// on it; messages with another what or a null drawable are ignored.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				switch (message.what) {
				case 0:
					Drawable drawable = (Drawable) message.obj;
					if (imageCallBack != null && drawable != null) {
						imageCallBack.imageCallBack(message.arg2, drawable);
					}
					break;
				}
			}
		};
		if (imageCache.containsKey(picCaterory > 0 ? "recommend"+filename:filename)) {
			SoftReference<Drawable> softReference = imageCache
					.get(picCaterory > 0 ? "recommend"+filename:filename);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				// 清理缓存
				if (imageCache.size() > 10) {
					imageCache.clear();
				}
				return drawable;
			} else {
				// A cleared soft reference is removed so the load below fetches the image again.
				imageCache.remove(picCaterory > 0 ? "recommend"+filename:filename);
			}
		}
		executorService.execute(new ImgRunnable(picCaterory, language,filepath,filename, handler));
		return null;
	}

	/**
	 * fontid is the id of the first Font of the requested Language.
	 */
	public interface ImageCallBack {
		public void imageCallBack(int fontid, Drawable drawable);
	}

	private class ImgRunnable implements Runnable {
		private Handler handler;
		private String filepath;
		private String filename;
		private int picCaterory;
		private Language language;
		public ImgRunnable(int picCaterory, Language language, String filepath, String filename,
				Handler handler) {
			this.handler = handler;
			this.filename = filename;
			this.filepath = filepath;
			this.picCaterory = picCaterory;
			this.language = language;
		}

		public void run() { 
			Drawable drawable = null;
			// Rejects names that resolve outside the chosen folder before any file is opened.
			if (!isInDir(filepath, filename)) {
				LogUtil.e("拿图片出错");
				return;
			}
			File photofile = new File(FileUtil.getSDPath(context)+filepath+filename);
			if (photofile.exists()) {
				drawable = FileUtil.decodeBitmap(context, filepath+filename);
			} else {
				try {
					// Retries while nothing comes back and HelpUtil.checkNetWorkInfo reports a
					// non-zero state. Elapsed time is checked after each retry, so with delayTime
					// 15000 the loop ends after the first retry that finishes past 15 s. An
					// exception ends the loop and leaves drawable null.
					long nowtime = System.currentTimeMillis();
					drawable = loadImageFromUrl(picCaterory, language);
					while (drawable == null
							&& HelpUtil.checkNetWorkInfo(context) != 0) {
						drawable = loadImageFromUrl(picCaterory, language);
						// 超时break
						if(System.currentTimeMillis()-nowtime>delayTime)
						{
							 LogUtil.e("拿图片超时");
							break;
						}
					}
				} catch (Exception e) {
					 LogUtil.e("拿图片出错");
					e.printStackTrace();
				}
			}
			if (drawable != null && handler != null) { 
				// Only a successful load is cached and reported; arg2 carries the font id that the
				// adapter used as a view tag.
				imageCache.put(picCaterory > 0 ? "recommend"+filename:filename, 
						new SoftReference<Drawable>(drawable));
				Message message = handler.obtainMessage(0, drawable);
				message.arg2 = language.getLanguageChildList().get(0).getId(); 
				handler.sendMessage(message); 
			}
		}
	}

	/**
	 * Blocking, and called from pool threads. Category 0 asks for GET_DOWNLOADPREVIEW and any
	 * other for GET_RECOMMENDPIC, except -1, which sends a GetFactoryPicRequest keyed by font name
	 * instead of id.
	 */
	public Drawable loadImageFromUrl(int picCaterory, Language language)
			throws Exception {
		Drawable drawable = null;
		int commandId = IRequest.GET_DOWNLOADPREVIEW;
		if (picCaterory!=0) {
			commandId = IRequest.GET_RECOMMENDPIC;
		}
		HttpConnectWrapper wrapperConn = new HttpConnectWrapper(context);
		Hashtable<String, String> headers = new Hashtable<String, String>();
		headers.put("accept-encoding", "gzip");
		try {

			// 下载
			InputStream inputPhotoStream = null;
			
			Font font = language.getLanguageChildList().get(0);
			// Uses the same folder and name choice as loadDrawable, so the saved file sits where
			// ImgRunnable looks on later cache misses.
			String	tmppath  ="/ru_font/preview/";
			String	tmpname = font.getFontDownloadPreview();
			switch (picCaterory) {
			case 1:
				tmppath  ="/ru_font/head/";
				tmpname = font.getFontRecommendPic();
				break;
			case 2:
				tmppath  ="/ru_font/grid/";
				tmpname = font.getFontRecommendPic();
				break;
			default:
				break;
			}
			if (!isInDir(tmppath, tmpname)) {
				LogUtil.e("拿图片出错");
				return null;
			}
			if (picCaterory==-1) {
				GetFactoryPicRequest request = new GetFactoryPicRequest(
						IRequest.GET_FACTORYFONT,
						font.getFontName(), tmpname,
						0L);
				inputPhotoStream = wrapperConn.httpPost(
						"http://203.0.113.10/fontsHousekeeper/mobile_getFontsByJson.action", request.toJson().getBytes(), headers);
			}else {
				GetDownloadPicRequest request = new GetDownloadPicRequest(commandId,
						font.getId(), tmpname, picCaterory);
				inputPhotoStream = wrapperConn.httpPost(
						"http://203.0.113.10/fontsHousekeeper/mobile_getFontsByJson.action", request.toJson().getBytes(), headers);
			}
			// The body is written to storage first and decoded from that file, so a later request
			// for the same name is served locally.
			if (inputPhotoStream != null) {
				IOUtil.writeToSD(context, inputPhotoStream, tmppath, tmpname);
				// 从本地缓存获取图片
				drawable = FileUtil.decodeBitmap(context, tmppath+tmpname);
			} else {
				LogUtil.e("拿" + (picCaterory == 0 ?  language.getLanguageChildList().get(0).getFontDownloadPreview() : language.getLanguageChildList().get(0).getFontRecommendPic()) + "为空");
			}
		} catch (Exception e) { 
			e.printStackTrace();
			// Rethrown so that ImgRunnable logs it and stops retrying.
			throw e;
		}
		return drawable;
	}

	/**
	 * Both paths are made canonical and the target must start with the base plus a separator, so
	 * an empty name (target equals base) and names that climb out of dir both fail; an IOException
	 * also counts as outside.
	 */
	private boolean isInDir(String dir, String name) {
		try {
			String base = new File(FileUtil.getSDPath(context) + dir).getCanonicalPath();
			String target = new File(FileUtil.getSDPath(context) + dir + name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (java.io.IOException e) {
			return false;
		}
	}
}
