/*
 * Wraps a just-shown interstitial so it can be released later; destroy releases a MoPub ad once
 * and does nothing otherwise.
 */
package com.pritalia.shareapps.ads;

import com.mopub.mobileads.MoPubInterstitial;

public class ShownAdHandle {
    private MoPubInterstitial mopubAd;

    // only MoPub interstitials need to be destroyed after showing
    public ShownAdHandle(Object ad) {
        if (ad instanceof MoPubInterstitial) {
            mopubAd = (MoPubInterstitial)ad;
        }
    }

    public void destroy() {
        if (mopubAd != null) {
            mopubAd.destroy();
            mopubAd = null;
        }
    }
}
