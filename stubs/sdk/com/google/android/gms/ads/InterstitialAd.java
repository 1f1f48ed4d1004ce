/*
 * Stand-in for the mobile ads SDK's InterstitialAd (no real SDK is served by any registry here).
 * It does no ad work: every load ends in "no fill" and show() shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    /** The code the listener gets for "no fill". */
    private static final int ERROR_CODE_NO_FILL = 3;

    private Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Answers later on the main looper, to the listener set at that time: always "no fill". */
    public void loadAd(AdRequest adRequest) {
        // Works without an ad unit id; the SDK throws without one.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adListener != null)
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    /** Nothing is ever loaded, so nothing is shown. */
    public void show() {
    }
}
