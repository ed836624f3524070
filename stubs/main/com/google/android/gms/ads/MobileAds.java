/* Stand-in for the ad service (not served): it lets the app run and fetches no ads. */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    /**
     * Starts nothing, unlike the real SDK.
     */
    public static void initialize(Context context) {
    }
}
