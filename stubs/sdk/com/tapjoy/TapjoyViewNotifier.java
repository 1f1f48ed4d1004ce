/*
 * Stand-in for the offer-wall SDK's view callback (no real SDK is served by any registry here).
 * It does no offer work: the stand-in never opens a view, so it is never called.
 */
package com.tapjoy;

public interface TapjoyViewNotifier {
    void viewWillOpen(int viewType);

    void viewWillClose(int viewType);

    void viewDidOpen(int viewType);

    void viewDidClose(int viewType);
}
