/*
 * Loads ad images by URL and keeps them in a soft-reference cache shared through one instance. A
 * call to loadDrawable either returns a cached Drawable at once, or returns null and queues a
 * ThreadPool task. That task reads the image from local storage, or downloads and saves it, then
 * caches it and posts it through a Handler. The Handler delivers it to the ImageCallback on the
 * thread that called loadDrawable.
 */
package com.teltanex.fontmanage.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.teltanex.fontmanage.R;
import com.teltanex.fontmanage.util.ToolUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

public class AdAsyncImageLoader {
	/**
	 * Keyed by image URL. Soft references let the garbage collector reclaim drawables under memory
	 * pressure. The map is synchronized because worker threads write it while the calling thread
	 * reads it.
	 */
	public Map<String, SoftReference<Drawable>> imageCache;
	private static AdAsyncImageLoader Instance = null;
	private Context context;

	private AdAsyncImageLoader(Context context) {
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
		this.context = context;
	}

	/**
	 * The Context passed on the first call is kept for the life of the instance, and later calls
	 * ignore their argument.
	 */
	public static synchronized AdAsyncImageLoader getImgInstance(Context context) {
		if (Instance == null) {
			Instance = new AdAsyncImageLoader(context);
		}
		return Instance;
	}

	public Drawable loadDrawable(final String imgUrl,
			final ImageCallback imageCallback) {
		// A new Handler per request, bound to the calling thread's Looper; message what 0 carries
		// the loaded Drawable in obj.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {

				switch (message.what) {

				case 0:
					Drawable drawable = (Drawable) message.obj;
					if (imageCallback != null) {
						imageCallback.imageLoaded(drawable, imgUrl);
					}
					break;

				}

			}
		};

		// 判断imageCache中是否已经存在要获取的Url的Drawable
		if (imageCache.containsKey(imgUrl)) {

			// 获取到对应的SoftReference
			SoftReference<Drawable> softReference = imageCache.get(imgUrl);
			// 获取SoftReference存放的Drawable
			Drawable drawable = softReference.get();
			// On a hit the whole cache is cleared once it holds more than 10 entries, but the hit
			// drawable is still returned. For example, a hit with 11 entries empties the map and
			// returns the image.
			if (drawable != null) {
				// 取到说明imageCache命中，直接返回即可
				if (imageCache.size() > 10) {
					Log.v("", "clear");
					imageCache.clear();
				}
				return drawable;
			}
		}

		// 缓存中没有命中，则去网络或者本地SD卡获取

		getImgFromUrl(imgUrl, handler);

		// Null tells the caller to show a placeholder; the image arrives later through the
		// callback.
		return null;

	}

	public void getImgFromUrl(final String url, final Handler handler) {

		ThreadPool.getInstance().addTask(new Runnable() {
			public void run() {

				Drawable drawable = loadImageFromUrl(url);
				// A null result is cached too. Its reference yields null, so a later lookup misses
				// and fetches again.
				imageCache.put(url, new SoftReference<Drawable>(drawable));

				// The callback fires only for a non-null drawable.
				if (drawable != null && handler != null) {
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}

			}
		});

	}

	public Drawable loadImageFromUrl(String url) {
		InputStream inputStream = null;
		Drawable localImage = null;
		try {
			String fileName = url.substring(url.lastIndexOf("/") + 1,
					url.length());
			boolean isExist = ToolUtils.isFileExist(context, fileName);

			if (isExist) {// 判断本地是否存在该图片
				localImage = ToolUtils.getLocalImage(context, fileName);
			} else {
				boolean sdCardExists = ToolUtils.isSDcardExist();
				inputStream = this.httpGet(url);
				if (inputStream != null) {
					// With no file name or no SD card the download is not saved, and the app icon
					// is shown instead.
					if (!TextUtils.isEmpty(fileName) && sdCardExists) {
						String filePath = ToolUtils.saveImage(context,
								fileName, inputStream);
						localImage = Drawable.createFromPath(filePath);
					} else {
						localImage = context.getResources().getDrawable(
								R.drawable.icon);
					}
				} else {
					localImage = context.getResources().getDrawable(
							R.drawable.icon);
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// Running out of memory while decoding falls back to the app icon.
			localImage = context.getResources().getDrawable(R.drawable.icon);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return localImage;
	}

	/**
	 * Returns the response body stream only for HTTP 200; any other status or an I/O error gives
	 * null. The caller must close the stream.
	 */
	private InputStream httpGet(String url) {
		HttpGet getMethod = new HttpGet(url);
		InputStream ins = null;
		try {
			HttpResponse response = new DefaultHttpClient(new BasicHttpParams())
					.execute(getMethod);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				ins = response.getEntity().getContent();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ins;
	}

	public interface ImageCallback {

		public void imageLoaded(Drawable imageDrawable, String imageUrl);

	}

}
