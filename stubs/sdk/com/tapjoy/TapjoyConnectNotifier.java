/*
 * Stand-in for the offer-wall SDK's connect callback (no real SDK is served by any registry here).
 * It does no offer or analytics work.
 */
package com.tapjoy;

public interface TapjoyConnectNotifier {
    void connectSuccess();

    void connectFail();
}
