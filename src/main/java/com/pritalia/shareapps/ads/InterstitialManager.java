/*
 * Keeps one process-wide manager that loads and shows full-screen interstitial ads from MoPub,
 * with AdMob as a fallback. requestAd checks AppPreferences.shouldShowAd, a two-hour cooldown
 * since the last shown ad and whether an ad is already loaded, then starts a MoPub load; a MoPub
 * failure starts an AdMob load only if setAdUnitId was called first. showAd later shows whichever
 * ad is ready, stamps the show time the cooldown reads, and drops the shown ad. Both networks
 * share the loading flag, lastLoadTime and the single listener.
 */
package com.pritalia.shareapps.ads;

import android.content.Context;
import android.text.TextUtils;

import com.pritalia.shareapps.AppPreferences;
import com.pritalia.shareapps.BaseActivity;
import com.pritalia.shareapps.utils.AnalyticsLogger;
import com.pritalia.shareapps.utils.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class InterstitialManager {
    public InterstitialAd admobAd;
    public MoPubInterstitial  mopubAd;
    private static InterstitialManager instance;
    private Context context;
    /**
     * Shared by both networks' callbacks; loadMopubAd consults it to skip duplicate loads, while
     * loadAdmobAd asks the AdMob ad itself.
     */
    private boolean loading = false;
    /**
     * Single receiver for events from whichever ad is current; each requestAd or setListener call
     * replaces it.
     */
    private AdCallback listener;
    private AppPreferences prefs;
    /**
     * AdMob unit used only as the fallback after a MoPub load fails; when empty or unset, no
     * fallback happens.
     */
    private String adUnitId;
    private long lastLoadTime;

    private InterstitialManager(Context context) {
        prefs = AppPreferences.getInstance(context);
        this.context = context;
    }

    private boolean isFallbackAdReady() {
        return false;
    }

    private boolean isAdmobReady() {
        return admobAd != null && admobAd.isLoaded();
    }

    private boolean isLoadedRecently() {
        // 少于1小时
        long loadedElapsedMs = System.currentTimeMillis() - lastLoadTime;
        // 1*60*60*1000 = 3,600,000 ms; a load 30 minutes ago gives 1,800,000 and counts as recent.
        // Before any load lastLoadTime is 0, so the elapsed time is the whole epoch time and this
        // is false.
        return loadedElapsedMs < 1 * 60 * 60 * 1000;
    }

    private boolean isMopubReady() {
        return mopubAd != null && mopubAd.isReady();
    }

    private boolean canShowByCooldown() {
        return isCooldownElapsed();
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Returns null when ads are disabled or neither network has a loaded ad; otherwise shows one,
     * preferring MoPub when both are ready, and returns a handle whose destroy releases a shown
     * MoPub ad.
     */
    public ShownAdHandle showAd() {
        if (!AppPreferences.getInstance(context).shouldShowAd()) {
            return null;
        }

        if (isMopubReady()) {
            mopubAd.show();
            ShownAdHandle adHandle = new ShownAdHandle(mopubAd);
            prefs.setLastInterstitialAdShowTime(System.currentTimeMillis());
            // Clearing the field makes isAdReady false again, so the next requestAd loads a new ad
            // instead of reusing this one.
            mopubAd = null;
            return adHandle;
        } else if (isAdmobReady()) {
            admobAd.show();
            ShownAdHandle adHandle = new ShownAdHandle(admobAd);
            prefs.setLastInterstitialAdShowTime(System.currentTimeMillis());
            admobAd = null;
            return adHandle;
        }

        return null;
    }

    public boolean isCooldownElapsed() {
        // a show time in the future means the clock was moved back; reset it
        if (System.currentTimeMillis() < prefs.getLastInterstitialAdShowTime()) {
            prefs.setLastInterstitialAdShowTime(System.currentTimeMillis());
        }
        // 2*60*60*1000 = 7,200,000 ms: true only once more than that has passed since the last
        // show. After a reset above the elapsed time is 0, so the cooldown restarts.
        return System.currentTimeMillis() - prefs.getLastInterstitialAdShowTime() > 2 * 60 * 60 * 1000;
    }

    /**
     * Synchronized lazy creation so concurrent first calls share one instance; later calls ignore
     * their context and keep the first one.
     */
    public static synchronized InterstitialManager getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialManager(context);
        }

        return instance;
    }

    public void setListener(AdCallback listener) {
        this.listener = listener;
    }

    /**
     * Each guard returns silently: ads disabled, still in cooldown, or an ad already loaded. Only
     * past all three is the listener replaced and a MoPub load started with the given activity.
     */
    public void requestAd(BaseActivity context, final AdCallback listener) {
        AppPreferences prefs = AppPreferences.getInstance(this.context);
        if (!prefs.shouldShowAd()) {
            return;
        }

        if (!canShowByCooldown()) {
            return;
        }

        if (isAdReady()) {
            return;
        }

        this.listener = listener;
        loadMopubAd(context);
    }

    public boolean isAdReady() {
        return isFallbackAdReady() || isAdmobReady() || isMopubReady();
    }

    /**
     * Skips when a MoPub load is in flight, or when the current MoPub ad is ready and loaded under
     * an hour ago; otherwise a new MoPubInterstitial replaces the old field value.
     */
    private void loadMopubAd(BaseActivity context) {
        if (mopubAd != null) {
            if (loading) {
                Logger.errorWithTag("main", "loadInterstitialAd isLoading return");
                return;
            }

            if (mopubAd.isReady() && isLoadedRecently()) {
                Logger.errorWithTag("main", "loadInterstitialAd isLoaded return");
                return;
            }
        }


        mopubAd = new MoPubInterstitial(context, "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
        mopubAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                lastLoadTime = System.currentTimeMillis();
                Logger.errorWithTag("main", " Mopub onInterstitialLoaded");
                loading = false;
                AnalyticsLogger.getInstance(InterstitialManager.this.context).logEvent("load_mopub_interstitial_ad");
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                Logger.errorWithTag("main", " Mopub onInterstitialFailed " + errorCode.toString());
                // The listener hears a failure here even when an AdMob fallback follows, so it may
                // receive onAdFailed again if that load also fails.
                if (listener != null) {
                    listener.onAdFailed();
                }

                loading = false;
                // fall back to AdMob when an ad unit id was set
                if (!TextUtils.isEmpty(adUnitId)) {
                    loadAdmobAd(adUnitId);
                }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                AnalyticsLogger.getInstance(InterstitialManager.this.context).logEvent("show_mopub_interstitial_ad");
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                if (listener != null) {
                    listener.onAdClicked();
                }

                AppPreferences.getInstance(InterstitialManager.this.context).recordAdClick();
                AnalyticsLogger.getInstance(InterstitialManager.this.context).logEvent("click_mopub_interstitial_ad");
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }
        });

        // The flag is raised before load() so a second call made meanwhile returns early until a
        // callback clears it.
        loading = true;
        AnalyticsLogger.getInstance(this.context).logEvent("req_mopub_interstitial_ad");
        mopubAd.load();
    }

    public void loadAdmobAd(final String adUnitId) {
        // Same skip rules as the MoPub path, but based on the AdMob ad's own isLoading state
        // rather than the shared flag.
        if (admobAd != null) {
            if (admobAd.isLoading()) {
                Logger.errorWithTag("main", "loadInterstitialAd isLoading return");
                return;
            }

            if (admobAd.isLoaded() && isLoadedRecently()) {
                Logger.errorWithTag("main", "loadInterstitialAd isLoaded return");
                return;
            }
        }

        admobAd = new InterstitialAd(context);
        admobAd.setAdUnitId(adUnitId);
        admobAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.errorWithTag("main", "onAdFailedToLoad");
                if (listener != null) {
                    listener.onAdFailed();
                }

                loading = false;
            }

            @Override
            public void onAdLoaded() {
                lastLoadTime = System.currentTimeMillis();
                AnalyticsLogger.getInstance(context).logEvent("load_admob_interstitial_ad");
                Logger.errorWithTag("main", "onAdLoaded");
                loading = false;
            }

            @Override
            public void onAdOpened() {
                AnalyticsLogger.getInstance(context).logEvent("show_admob_interstitial_ad");
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }

            @Override
            public void onAdClicked() {
                if (listener != null) {
                    listener.onAdClicked();
                }

                AppPreferences.getInstance(context).recordAdClick();
                AnalyticsLogger.getInstance(context).logEvent("click_admob_interstitial_ad");
            }
        });

        AdRequest adRequest  = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID_1")
                .addTestDevice("YOUR_TEST_DEVICE_ID_2")
                .build();
        // loading is set only if loadAd returns normally; an exception or NoClassDefFoundError is
        // printed and leaves the flag and event log untouched.
        try {
            admobAd.loadAd(adRequest);
            loading = true;
            AnalyticsLogger.getInstance(context).logEvent("req_admob_interstitial_ad");
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        } catch (java.lang.NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }
}
