/*
 * Sends one HTTP request with an optional binary body and returns the response stream. The
 * connection is kept in a field, so getContentType and getContentLength describe the last request
 * and need httpPost to run first. getConnection builds the request and writes the body, and
 * getHttpContent checks the status. A response other than 200 or 302 makes httpPost disconnect,
 * clear the field and return null, while setup failures are thrown to the caller.
 */
package com.teltanex.fontmanage.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * http请求的通用类，建立http连接后向服务器发送数据并接收服务器返回的流
 * 
 *
 */
public class HttpConnectWrapper {
	private Context mContext;
	/**
	 * Last connection opened by httpPost; null before the first call or after a rejected response.
	 */
	private HttpURLConnection httpConn = null;
	private InputStream is = null;

	/**
	 * 保存上下文
	 */
	public HttpConnectWrapper(Context context) {
		mContext = context;
	}

	/**
	 * http post方式请求，发送数据二进制数据
	 * 
	 * @param url
	 * @param postdata
	 * @param requestProperty
	 * @return 请求失败时返回null
	 * @throws IOException
	 * @throws MalformedURLException
	 */
	public InputStream httpPost(String url, byte[] postdata,
			Hashtable<String, String> requestProperty)
			throws MalformedURLException, IOException {
		InputStream is = null;
		// Validation runs before the connection is opened, so a bad URL sends nothing.
		HelpUtil.isLegalHttpUrl(url);
		// An IOException while connecting or writing the body propagates to the caller, since only
		// the response read below is inside the try.
		httpConn = getConnection(url, requestProperty, postdata);
		// 发送数据
		try {
			is = getHttpContent(httpConn);
		} catch (Exception e) {
			if (httpConn != null) {
				httpConn.disconnect();
				httpConn = null;
			}
		}
		return is;
	}

	/**
	 * 获得请求内容的MIME类型
	 * 
	 * @return 内容的MIME类型
	 */
	public String getContentType() {
		if (httpConn != null) {
			return httpConn.getContentType();
		}
		return null;
	}

	/**
	 * 获得http请求的内容
	 * 
	 * @param httpConn
	 * @return InputStream http请求返回的内容
	 * @throws IOException
	 */
	public InputStream getHttpContent(HttpURLConnection httpConn)
			throws IOException {
		// 200 and 302 count as success; any other code throws, and httpPost turns that into a null
		// result.
		int code = httpConn.getResponseCode();
		if ((code == HttpURLConnection.HTTP_OK)
				|| (code == HttpURLConnection.HTTP_MOVED_TEMP)) {
			is = httpConn.getInputStream();
		} else {
			throw new IOException(
					"connecting to the server error occurs,response code = "
							+ code);
		}
		return is;
	}

	/**
	 * 获得内容长度
	 * 
	 * @return
	 */
	public int getContentLength() {
		// Returns 0 when no connection is held or the header is missing or empty.
		int length = 0;
		if (httpConn != null) {
			String len = httpConn.getHeaderField("Content-Length");
			if (len != null && !"".equals(len)) {
				length = Integer.parseInt(len);
			}
		}
		return length;
	}

	/**
	 * 创建Http请求
	 * 
	 * @param request
	 * @param requestProperty
	 * @param postdata
	 * @param url
	 * @return
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	private HttpURLConnection getConnection(String request, Hashtable<String, String> requestProperty,
			byte[] postdata, String... url) throws MalformedURLException, IOException {
		// A trailing url argument, if given, replaces request as the target, but the GET or POST
		// choice still looks at request.
		String urlPath = request;
		if (null != url && url.length > 0) {
			urlPath = url[0];
		}
		HttpURLConnection conn = null;
		OutputStream dos = null;
		try {
			URL httpUrl = new URL(urlPath);
			conn = (HttpURLConnection) httpUrl.openConnection();
			conn.setDoOutput(true);
			// Requests whose URL contains "wallpaperMarket" use GET; all others use POST.
			if (request.indexOf("wallpaperMarket") > -1) {
				conn.setRequestMethod("GET");
			} else {
				conn.setRequestMethod("POST");
			}

			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setConnectTimeout(Constans.HTTP_CONNECT_TIMEOUT);
			conn.setReadTimeout(Constans.HTTP_READ_TIMEOUT);
			if (requestProperty != null) {
				Enumeration<String> propertyKeys = requestProperty.keys();
				while (propertyKeys.hasMoreElements()) {
					String key = propertyKeys.nextElement();
					String value = requestProperty.get(key);
					conn.setRequestProperty(key, value);
				}
			}
			// Content-Length is set to the body's byte count. The output stream is closed in
			// finally whether or not the write succeeded.
			if (postdata != null) {
				conn.setRequestProperty("Content-Length",
						Integer.toString(postdata.length));
				dos = conn.getOutputStream();
				// 发送数据内容
				dos.write(postdata, 0, postdata.length);
			}
		} catch (IOException e) {
			// The partly set-up connection is disconnected before the exception is rethrown.
			if (conn != null) {
				conn.disconnect();
			}
			throw e;
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
			} catch (IOException ioe) {
			}
		}
		return conn;
	}

	/**
	 * 判断当前网络是否是WAP连接
	 * 
	 * @return
	 */
	private boolean isWap() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// 判断条件要求连接类型为移动网络，且存在代理
		if (ni == null || ni.getType() != ConnectivityManager.TYPE_WIFI) {
			String proxyHost = android.net.Proxy.getDefaultHost();
			if (null != proxyHost)
				return true;
		}
		return false;
	}
}
