/*
 * Keeps the context and the shared InterstitialManager in protected fields for subclasses.
 * loadBanner builds an AdView from the two overridable getters, so a subclass changes the unit or
 * size by overriding getBannerAdId or getAdSize rather than by changing loadBanner.
 */
package com.pritalia.shareapps;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.pritalia.shareapps.ads.InterstitialManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * A screen that can show an AdMob banner. Subclasses pick the ad unit through getBannerAdId and
 * the size through getAdSize, and call loadBanner only when AppPreferences.shouldShowAd allows it.
 */
public class BannerAdActivity extends BaseActivity {
    protected Context context;
    protected String bannerAdId = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    protected String bannerAdId2 = "YOUR_ADMOB_BANNER_AD_UNIT_ID_2";
    protected InterstitialManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so that subclasses and restored fragments can use them.
        context = this;
        adManager = InterstitialManager.getInstance(getApplicationContext());
        super.onCreate(savedInstanceState);
    }

    public String getBannerAdId() {
        return bannerAdId;
    }

    /**
     * Defaults to the standard banner size; loadBanner asks for it again on every call.
     */
    public AdSize getAdSize() {
        return AdSize.BANNER;
    }

    /**
     * Puts a banner in container as its only child and starts loading it.
     */
    public void loadBanner(ViewGroup container) {
        AdView adView = new AdView(context);
        // Size and unit id are both set before loadAd, which needs them.
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(getBannerAdId());
        // Clearing first means a second call replaces the old banner instead of adding another one
        // beside it.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
