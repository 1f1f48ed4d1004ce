/*
 * Declares a single callback that receives the command ID of a finished server request.
 */
package com.teltanex.fontmanage.listener;

public interface LoadDataCallback {

	/**
	 * 获取服务器数据后回调
	 * 返回请求的命令ID
	 */
	public void callback(Integer commandId);
	
}
