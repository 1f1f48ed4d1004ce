/*
 * Stand-in for the analytics SDK's MobclickAgent (no real SDK is served by any registry here).
 * It does no analytics work: nothing is recorded or sent, and there is no online config.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    /** No online config to fetch. */
    public static void updateOnlineConfig(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    /** No online config: always "", so every caller takes its built-in default. */
    public static String getConfigParams(Context context, String key) {
        return "";
    }
}
