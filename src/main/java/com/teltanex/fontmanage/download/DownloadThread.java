/*
 * Downloads a font file by HTTP POST into a temp file on external storage, resuming from the temp
 * file's current length. run() works out the resume offset, marks the record as downloading in the
 * database and builds a font or factory-font request that carries that offset. It then streams the
 * response in 1024-byte chunks through NewTempFile, updating progress, the status-bar notification
 * and the listener as it goes. A pause flag set through setPause is checked before the request and
 * on every chunk, and is raised as PauseException. Errors map to stopped or default states, and
 * generic exceptions retry by calling run() again.
 */
package com.teltanex.fontmanage.download;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.teltanex.fontmanage.FontApplication;
import com.teltanex.fontmanage.R;
import com.teltanex.fontmanage.manager.FontManage;
import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.request.BaseRequest;
import com.teltanex.fontmanage.request.GetDownloadCountRequest;
import com.teltanex.fontmanage.request.GetDownloadFontRequest;
import com.teltanex.fontmanage.request.GetFactoryPicRequest;
import com.teltanex.fontmanage.request.IRequest;
import com.teltanex.fontmanage.util.AppDBHelp;
import com.teltanex.fontmanage.util.Constans;
import com.teltanex.fontmanage.util.FileUtil;
import com.teltanex.fontmanage.util.HttpConnectWrapper;
import com.teltanex.fontmanage.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadThread {
	public static final int DOWNLOAD_THREAD_STATE_RUNNING = 1;
	public static final int DOWNLOAD_THREAD_STATE_INTERRUPT = 2;
	private Context mContext;
	private DownloadListener listener;
	private Download mDownload;
	/**
	 * Counts failures caught by the generic handler; it also limits the download-count request to
	 * attempts made before any failure.
	 */
	private int downnum =0 ;
	private ApkNotific apkNotification ;
	private Handler handler;

	public DownloadThread(Context c, Handler handler, Download download) {
		this.mContext = c;
		this.mDownload = download;
		this.handler = handler;
		//通知管理总要创建，下载中打开通知设置时也可用
		apkNotification = ApkNotific.getInstance(c);
	}

	private void notifyStateChanged() {
		if (listener != null)
			listener.onStateChanged(mDownload);
	}


	/**
	 * Holds the RandomAccessFile for the temp file: openTemp must run before write2Tmp, and
	 * writeDone closes it.
	 */
	class NewTempFile {
		private RandomAccessFile raf;

		private void openTemp() throws IOException {
			// A zero offset is passed as the rewrite flag; the seek makes new chunks continue
			// after bytes already on disk.
			boolean rewrite = mDownload.getCurrentByte() == 0;
			raf = FileUtil.getRandomAccessFile(FileUtil.getSDPath(mContext)
					+ mDownload.getTmpAPKPath(),rewrite);
			raf.seek(mDownload.getCurrentByte());
		}

		private void write2Tmp(byte[] buffer, int readsize) throws IOException {
			raf.write(buffer, 0, readsize);
		}

		private void writeDone() throws IOException {
			if (raf != null)
				raf.close();
		}
	}

	/**
	 * Volatile so a setPause call from another thread is seen by the read loop.
	 */
	private volatile boolean isPause;
	/**
	 * Last progress percent pushed to the notification, used to limit status-bar updates to once
	 * per point.
	 */
	private int lastRate = 0;
	public void run() {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		NewTempFile newTemp = null;
		InputStream content = null;
		// 开始下载
		try {
			// 已暂停
            if (isPause) {
                throw new PauseException();
            } 

			// The resume offset comes from the temp file's length rather than the stored value, so
			// bytes written by an earlier attempt count.
			File tmpFile = new File(FileUtil.getSDPath(mContext)
					+ mDownload.getTmpAPKPath());
			// 获取已下载的长度
			if (tmpFile.exists()) {
				mDownload.setCurrentByte(tmpFile.length());
			}
			else {
				// 临时文件不在，从头下载
				mDownload.setCurrentByte(0);
				// Only for server fonts (positive id) and only before any failed attempt is the
				// download-count request posted to the handler's thread.
				if(mDownload.getFontID()>0&&downnum<1){
					handler.post(new Runnable(){

						@Override
						public void run() {
							FontManage.getInstance().webServerRequest(mContext, new GetDownloadCountRequest(IRequest.SET_DOWNLOADCOUNT,mDownload.getFontID()), null);
							
						}
						});
				}
			}
			
			httpclient.getConnectionManager().closeExpiredConnections();
			mDownload.setDownload_state(Constans.STATUS_DOWNLOADING);
			AppDBHelp.getInstance(mContext).updateDownload(mDownload);

			int progress;
			if(mDownload.getTotalByte()>0){
				// Example: 300 of 1200 bytes gives 300*100/1200 = 25.
				progress = (int)(mDownload.getCurrentByte() *100/mDownload.getTotalByte());
				//设置下载进度
				mDownload.setProgress(progress);
			}else{
				mDownload.setProgress(0);
			}
			//判断通知管理是否不为空
			if(FontApplication.getInstance().isNotifyClick()){
				//获取通知管理显示下载状态
				apkNotification.updateDownloadingAtStatusBar(mDownload);
			}
			BaseRequest request;
			// Both requests carry the current byte offset; a positive font id selects the font
			// request, otherwise the default phone font fields are used.
			if(mDownload.getFontID()>0){
				request = new GetDownloadFontRequest(IRequest.GET_FONT,mDownload.getFontID(),new File(mDownload.getTmpAPKPath()).getName(),mDownload.getCurrentByte());
			}else{
				request = new GetFactoryPicRequest(IRequest.GET_FACTORYFONT,mDownload.getDefaultMobilePhoneFont(),mDownload.getDefaultMobilePhoneFontApk(),mDownload.getCurrentByte());
			}
			
			//getResponse
			HttpConnectWrapper wrapper = new HttpConnectWrapper(mContext);
			content = wrapper.httpPost("http://203.0.113.10/fontsHousekeeper/mobile_getFontsByJson.action", request.toJson().getBytes(),null);
			// 请求没成功
			if (content == null) {
				throw new Exception();
			}
			else
				// 下载完成
				if ((mDownload.getTotalByte() > 0 && tmpFile.length() == mDownload.getTotalByte())) {
					// 更新状态
					mDownload.setDownload_state(Constans.STATUS_NEEDINSTALL);
					// 更新UI
					if (listener != null)
						listener.onComplete(mDownload,handler);
					return;
				}
			else
				if(wrapper.getContentLength()<1){
					handler.post(new Runnable() {
						@Override
						public void run() {
							mDownload.setDownload_state(Constans.STATUS_DEFAULT);
							AppDBHelp.getInstance(mContext).saveDownload(mDownload);
							Toast.makeText(mContext, R.string.isdeleted, Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
			
			// The total size is taken from the response only when none is known yet.
			if(mDownload.getTotalByte()<1){
				mDownload.setTotalByte(wrapper.getContentLength());
			}
			//判断通知管理是否不为空
			if(FontApplication.getInstance().isNotifyClick()){
				//获取通知管理显示下载状态
				apkNotification.updateDownloadingAtStatusBar(mDownload);
			}

			// Saved before writing so the total size found above is persisted.
			AppDBHelp.getInstance(mContext).saveDownload(mDownload);
			//临时文件写入文件夹
			newTemp = new NewTempFile();
			newTemp.openTemp();
			byte[] buf = new byte[1024]; // 单次下载字节 1k(1024)
			int readsize = 0; // 读取到数据长度
			/** *从服务器端的内容里读取数据 */
			File tmpApkFile = new File(FileUtil.getSDPath(mContext)
					+ mDownload.getTmpAPKPath());
			// For each chunk: check pause, check that the temp file still exists (a missing file
			// goes to the retry path), then write it and update progress.
			while ((readsize = content.read(buf)) != -1) {
                     		if (isPause) {
                     			throw new PauseException();
			              } 
                		if (!tmpApkFile.exists()) {
                			throw new Exception("文件丢失");
                		}
						// 每次下载完成,更新 mDownload中的下载状态
						mDownload.setCurrentByte(mDownload.getCurrentByte()+ readsize);
						newTemp.write2Tmp(buf, readsize);


						//设置下载进度(100 留给下载完成 downloadComplete，界面线程读到的进度不会提前到 100)
						mDownload.setProgress(Math.min(99, (int)(mDownload.getCurrentByte()*100/mDownload.getTotalByte())));
						// Example: with lastRate at 41, the notification is refreshed only once
						// progress reaches 42.
						if(FontApplication.getInstance().isNotifyClick()&&mDownload.getProgress()>= lastRate+1){
							lastRate =  mDownload.getProgress();
							//获取通知管理显示下载状态
							apkNotification.updateDownloadingAtStatusBar(mDownload);
						}
						//通知UI更新状态
						notifyStateChanged();
			}
			//更新状态
			mDownload.setDownload_state(Constans.STATUS_NEEDINSTALL);
			// On this path onComplete runs on a new thread, while the already-complete path above
			// calls it on the current thread.
			if (listener != null) {
				new Thread(){
					@Override
					public void run() {
						//更新UI
						listener.onComplete(mDownload,handler);
					}
				}.start();
			}
		} catch (PauseException e) {
			// Pause keeps the temp file, saves the stopped state and removes the task from
			// DownloadProviderManager's map under its font id.
			mDownload.setDownload_state(Constans.STATUS_STOP);
			//判断通知管理是否不为空
			if(FontApplication.getInstance().isNotifyClick()){
				//获取通知管理显示下载状态
				apkNotification.updateDownloadingAtStatusBar(mDownload);
			}
			
			AppDBHelp.getInstance(mContext).updateDownload(mDownload);
			//通知ui更新
			notifyStateChanged();
			DownloadProviderManager.getInstance(mContext).getTaskMap().remove(mDownload.getFontID());
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			// A read timeout is handled like a pause: stopped, saved and removed from the task
			// map, so the temp file can be resumed later.
			mDownload.setDownload_state(Constans.STATUS_STOP);
			//判断通知管理是否不为空
			if(FontApplication.getInstance().isNotifyClick()){
				//获取通知管理显示下载状态
				apkNotification.updateDownloadingAtStatusBar(mDownload);
			}
			AppDBHelp.getInstance(mContext).updateDownload(mDownload);
			//通知UI
			notifyStateChanged();
			DownloadProviderManager.getInstance(mContext).getTaskMap().remove(mDownload.getFontID());
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			// A connect timeout resets the record to default, cancels the notification and calls
			// onError; the task map is left as it is.
			mDownload.setDownload_state(Constans.STATUS_DEFAULT);
			//判断通知管理是否不为空
			if(FontApplication.getInstance().isNotifyClick()){
				//取消下载通知
				apkNotification.cancelDownloadNotification(mDownload.getFontID(), true);
			}
			//更新UI
			if(listener != null)
				listener.onError(mDownload);
			//更新数据库中的状态
			AppDBHelp.getInstance(mContext).updateDownload(mDownload);
			//改变界面显示为未下载状态
			notifyStateChanged();
		} catch (Exception e) {
			e.printStackTrace();
			downnum++;
			// Example: failures 1 to 5 retry; on the sixth, downnum is 6 and the download is reset
			// to default.
			if(downnum>5){
				//设置未下载状态
				mDownload.setDownload_state(Constans.STATUS_DEFAULT);
				//判断通知管理是否不为空
				if(FontApplication.getInstance().isNotifyClick()){
					//取消下载通知
					apkNotification.cancelDownloadNotification(mDownload.getFontID(), true);
				}
				//更新UI
				if(listener != null)
					listener.onError(mDownload);
				//更新数据库中的状态
				AppDBHelp.getInstance(mContext).updateDownload(mDownload);
				//改变界面显示为未下载状态
				notifyStateChanged();
			}else{
				// Each retry starts over and reads the offset again from the temp file; this
				// call's finally runs only after the nested attempt returns.
				run();
			}
		}finally {
			// Closes the temp file, then the response stream; a close error is only logged.
			try {
				if (newTemp != null)
					newTemp.writeDone();
				if (content != null)
					content.close();
			} catch (IOException e) {
				LogUtil.e(e.getMessage());
				e.printStackTrace();
			}finally{
				if(httpclient!=null){
					httpclient.getConnectionManager().closeExpiredConnections();
				}
			}
		}
	}

	public void setDownloadListener(DownloadListener downloadListener){
		this.listener = downloadListener;
	}

	/**
	 * Returns this so the call can be chained.
	 */
	public DownloadThread setPause(boolean isPause) {
		this.isPause = isPause;
		return this;
	}
}
