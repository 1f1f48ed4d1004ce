/*
 * Stand-in for the offer-wall SDK's earned-points callback (no real SDK is served by any registry
 * here). It does no offer work: the stand-in never earns points, so it is never called.
 */
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
    void earnedTapPoints(int amount);
}
