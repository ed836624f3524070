/* Stand-in for the ad service (not served): it lets the app run and fetches no ads. */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
