/*
 * Stand-in for the app-promotion SDK's popup class (no real SDK is served by any registry here).
 * It does no ad work: showBubble() always reports "no ads", later on the main looper.
 */
package com.appnext.appnextsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Appnext {
    private Activity activity;
    private String appID;
    private OnAdLoadInterface adLoadInterface;
    private NoAdsInterface noAdsInterface;
    private PopupClosedInterface popupClosedInterface;

    public Appnext(Activity activity) {
        this.activity = activity;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setAdLoadInterface(OnAdLoadInterface adLoadInterface) {
        this.adLoadInterface = adLoadInterface;
    }

    public void setNoAdsInterface(NoAdsInterface noAdsInterface) {
        this.noAdsInterface = noAdsInterface;
    }

    public void setPopupClosedCallback(PopupClosedInterface popupClosedInterface) {
        this.popupClosedInterface = popupClosedInterface;
    }

    /** No popup: "no ads" is reported later on the main looper, if a callback is set then. */
    public void showBubble() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (noAdsInterface != null)
                    noAdsInterface.noAds();
            }
        });
    }

    /** Nothing to cache. */
    public void cacheAd() {
    }
}
