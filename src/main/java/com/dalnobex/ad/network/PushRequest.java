/*
 * Request body for the push list; toJson writes both fields under their field names, and Gson
 * leaves out any field still null.
 */
package com.dalnobex.ad.network;

import com.google.gson.Gson;

/**
 * 获取push列表的请求
 */
public class PushRequest {
    private String marketID;
    private String appName;

    public void setMarketID(String marketID) {
        this.marketID = marketID;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
