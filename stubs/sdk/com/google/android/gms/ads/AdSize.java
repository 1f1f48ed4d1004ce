/*
 * Stand-in for the mobile ads SDK's AdSize (no real SDK is served by any registry here).
 * It does no ad work: only the banner size constant the app names.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
