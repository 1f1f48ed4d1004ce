/*
 * Stand-in for the mobile ads SDK's AdRequest (no real SDK is served by any registry here).
 * It does no ad work: a request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
