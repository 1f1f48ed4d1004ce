/*
 * Stand-in for the offer-wall SDK's connect class (no real SDK is served by any registry here).
 * It does no offer or analytics work: connecting always succeeds at once and nothing is sent.
 */
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public class TapjoyConnect {
    private static TapjoyConnect tapjoyConnectInstance = null;

    private TapjoyEarnedPointsNotifier earnedPointsNotifier;
    private TapjoyViewNotifier tapjoyViewNotifier;

    private TapjoyConnect() {
    }

    /** Makes the instance and reports success to the notifier (on the calling thread). */
    public static void requestTapjoyConnect(Context context, String appId, String secretKey,
                                            Hashtable<String, String> flags, TapjoyConnectNotifier notifier) {
        // The app id, secret key and flags are ignored; the SDK sends them when it connects.
        synchronized (TapjoyConnect.class) {
            if (tapjoyConnectInstance == null)
                tapjoyConnectInstance = new TapjoyConnect();
        }
        if (notifier != null)
            notifier.connectSuccess();
    }

    /** The instance made by the connect request; null before that. */
    public static TapjoyConnect getTapjoyConnectInstance() {
        return tapjoyConnectInstance;
    }

    public void appResume() {
    }

    public void appPause() {
    }

    /** Nothing is reported anywhere. */
    public void actionComplete(String actionId) {
    }

    public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
        this.earnedPointsNotifier = notifier;
    }

    public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
        this.tapjoyViewNotifier = notifier;
    }
}
