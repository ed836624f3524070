/* Stand-in for the ad service (not served): it lets the app run and fetches no ads. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/** Shows a plain grey strip where the banner goes. */
public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Fetches nothing, unlike the real one.
     */
    public void loadAd(AdRequest request) {
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
