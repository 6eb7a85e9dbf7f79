// Stand-in for the Google Mobile Ads SDK (play-services-ads), which this build does not have.
// No ad ever loads: a banner stays empty and calls nothing back.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Banner view; it stays empty.
 */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        // Kept only for the log line; the SDK's view sizes the banner by it.
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Nothing loads and no listener is called: nothing is shown. */
    public void loadAd(AdRequest request) {
        Log.i("AdView", "stand-in: no " + adSize + " banner for " + adUnitId);
    }
}
