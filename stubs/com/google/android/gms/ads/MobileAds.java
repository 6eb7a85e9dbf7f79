// Stand-in for the Google Mobile Ads SDK (play-services-ads), which this build does not have.
// No ad ever loads: every load ends in the failure callback.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    /**
     * Empty; the SDK initializes here.
     */
    public static void initialize(Context context, String applicationCode) {
    }

    public static void setAppVolume(float volume) {
    }
}
