package com.teltanex.fontmanage.request;

import com.teltanex.fontmanage.listener.LoadDataCallback;

/**
 * Http Request Params
 *
 */
public class Param {
		/** requested bases*/
	    public BaseRequest baseRequest;
	    /** load data callback*/
	    public LoadDataCallback loadDataCallback;
	    /**
	     * Http Request Params Init
	     * @param baseRequest
	     * @param loadDataCallback
	     */
	    public Param(BaseRequest baseRequest, LoadDataCallback loadDataCallback) {
	        // Pairs a request with the callback for its result; neither value is checked for null.
	        this.baseRequest = baseRequest;
	        this.loadDataCallback = loadDataCallback;
	    }
	}
