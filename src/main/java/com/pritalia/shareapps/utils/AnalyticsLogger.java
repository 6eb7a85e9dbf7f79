/*
 * Sends app analytics events to Firebase Analytics through one shared instance. Callers get it
 * with getInstance, then log one of three things: a named event with no parameters, a named event
 * with a Bundle they build, or an ad-click count that is mapped onto a fixed bucket event. The
 * public string fields hold the event names callers pass in.
 */
package com.pritalia.shareapps.utils;

import android.content.Context;
import android.os.Bundle;

import com.pritalia.shareapps.AppPreferences;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {
    public static String admobNativeRequestEvent = "req_admob_native_ad";
    public static String admobNativeLoadEvent = "load_admob_native_ad";
    public static String admobNativeShowEvent = "show_admob_native_ad";

    public static String removeAdsClickEvent = "click_remove_ads";
    public static String payClickEvent = "click_pay";
    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    public static AnalyticsLogger instance = null;
    public static String sendClickEvent = "click_send";
    public static String receiveClickEvent = "click_receive";
    public static String receivedClickEvent = "click_received";
    public static String wifiShareClickEvent = "click_wifi_share";
    public static String wifiShareFinishedEvent = "wifi_share_finished";
    public static String wifiShareTimeoutEvent = "wifi_share_timeout";

    public static String shareClickEvent = "click_share";
    public static String showMainEvent = "show_main";
    public static String showSelectFilesEvent = "show_select_files";
    public static String showSelectFilesAltEvent = "show_select_files_alt";
    public static String adClicks5Event = "ads_clicks_5";
    public static String adClicks10Event = "ads_clicks_10";
    public static String adClicks20Event = "ads_clicks_20";
    public static String adClicks50Event = "ads_clicks_50";

    private FirebaseAnalytics analytics;
    private Context context;

    /**
     * Get the analytics log utility
     */
    public static synchronized AnalyticsLogger getInstance(Context context) {
        // Synchronized so two threads cannot both see null and build two instances; only the first
        // caller's context is kept and later context arguments are ignored.
        if (instance == null) {
            instance = new AnalyticsLogger(context);
        }
        return instance;
    }

    private AnalyticsLogger(Context context) {
        this.context = context;
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(String name) {
        // The event is sent with an empty Bundle, so it carries no parameters.
        analytics.logEvent(name, new Bundle());
    }

    public void logEventWithParams(String name, Bundle params) {
        analytics.logEvent(name, params);
    }

    /**
     * Buckets a running ad-click count into 5–9, 10–19, 20–49 and 50 or more. Each bucket logs its
     * own event and sets the user property ES_AdHighRisk to the bucket's lower bound; below 5
     * nothing is sent. For example, 12 clicks logs ads_clicks_10 with ad_clicks=12 and sets the
     * property to "10".
     */
    public void logAdClicks(int clicks) {
        Bundle params = new Bundle();
        // The same Bundle carries the id from AppPreferences and the raw count into whichever
        // bucket event fires.
        params.putString("aid", AppPreferences.getInstance(context).getGaId());
        params.putInt("ad_clicks", clicks);

        if (clicks >= 5 && clicks < 10) {
            analytics.logEvent(adClicks5Event, params);
            analytics.setUserProperty("ES_AdHighRisk", "5");
        } else if (clicks >= 10 && clicks < 20) {
            analytics.logEvent(adClicks10Event, params);
            analytics.setUserProperty("ES_AdHighRisk", "10");
        } else if (clicks >= 20 && clicks < 50) {
            analytics.logEvent(adClicks20Event, params);
            analytics.setUserProperty("ES_AdHighRisk", "20");
        } else if (clicks >= 50) {
            analytics.logEvent(adClicks50Event, params);
            analytics.setUserProperty("ES_AdHighRisk", "50");
        }
    }
}
