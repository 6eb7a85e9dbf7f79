// Stand-in for the Google Mobile Ads SDK (play-services-ads), which this build does not have.
// No ad ever loads: every load ends in the failure callback.
// No native ad is ever delivered, so nothing creates one of these.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract Image getIcon();

    public abstract String getPrice();

    public abstract Double getStarRating();

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
