/*
 * Stand-in for the mobile ads SDK's AdListener (no real SDK is served by any registry here).
 * It does no ad work: empty callbacks for the app to override.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
