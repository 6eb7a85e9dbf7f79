// Stand-in for the Google Mobile Ads SDK (play-services-ads), which this build does not have.
// No ad ever loads: every load ends in the failure callback.
package com.google.android.gms.ads;

/**
 * Callbacks of a banner or interstitial; each does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }
}
