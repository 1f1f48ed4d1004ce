package com.teltanex.fontmanage.listener;

/**
 * 关闭信息界面的接口
 *
 */
public interface CloseInfoActivityListener {
	/**
	 * 关闭信息界面的方法
	 */
	void close();
}
