/*
 * Stand-in for the app-promotion SDK's popup-closed callback (no real SDK is served by any registry here).
 * It does no ad work.
 */
package com.appnext.appnextsdk;

public interface PopupClosedInterface {
    void popupClosed();
}
