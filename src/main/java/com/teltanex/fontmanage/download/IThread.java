/*
 * Runnable base with an empty run(), a stored end callback and a running flag for subclasses.
 */
package com.teltanex.fontmanage.download;

public class IThread implements Runnable {
	protected IDownListener iendCallBack = null;
	protected boolean running = false;

	public void run() {

	}

	public void setCallBack(IDownListener callBack) {
	  
		iendCallBack = callBack;
	}

}
