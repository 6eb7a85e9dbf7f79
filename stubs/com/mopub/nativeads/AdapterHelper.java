// Stand-in for the MoPub SDK, which this build does not have. No ad ever loads.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdapterHelper {
    private final Context context;

    /**
     * Ignores start and interval, which MoPub uses to place ads.
     */
    public AdapterHelper(Context context, int start, int interval) {
        this.context = context;
    }

    /** An empty view: there is no ad content to show. */
    public View getAdView(View convertView, ViewGroup parent, NativeAd nativeAd, ViewBinder viewBinder) {
        return new View(context);
    }
}
