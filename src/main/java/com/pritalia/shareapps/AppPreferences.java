/*
 * Wraps the app's default SharedPreferences as a process-wide singleton: typed getters read string
 * keys with fixed defaults, and setters write through one shared editor with apply(). Beyond plain
 * settings, it keeps a per-day ad-click counter made of today_ad_clicks plus the time of the first
 * click that day. shouldShowAd() and recordAdClick() both use isSameDay() on that time to decide
 * whether to reset the counter, and compare it against maxAdClicksPerDay.
 */
package com.pritalia.shareapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.pritalia.shareapps.utils.AnalyticsLogger;
import com.pritalia.shareapps.utils.Logger;

import java.util.Calendar;

public class AppPreferences {
    /**
     * Mutable static cap shared by shouldShowAd() and recordAdClick(); changing it at runtime
     * affects both checks at once.
     */
    public static long maxAdClicksPerDay = 10;
    private static AppPreferences instance;
    private Context context;
    private SharedPreferences prefs;
    /**
     * One editor is created per instance and reused by every setter, so each apply() also persists
     * any other edits still pending on it.
     */
    private SharedPreferences.Editor editor;
    public static boolean trackingEnabled = true;

    private AppPreferences(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        editor = prefs.edit();
    }

    /**
     * Synchronized so concurrent first calls build only one instance; the context passed on that
     * first call is the one kept, and contexts from later calls are ignored.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public void setAppSortType(int type) {
        editor.putInt("app_sort_type", type).apply();
    }

    public void setLatestVersionCode(long code) {
        editor.putLong("LatestVersionCode", code).apply();
    }

    public boolean isAppAutoBackup() {
        return prefs.getBoolean("app_auto_backup", true);
    }

    public void setMusicSortType(int type) {
        editor.putInt("music_sort_type", type).apply();
    }

    public int getAppSortType() {
        return prefs.getInt("app_sort_type", 0);
    }

    public int getDeviceSortType() {
        return prefs.getInt("device_sort_type", 0);
    }

    public int getEnterMainCount() {
        return prefs.getInt("enter_main_count", 0);
    }

    public void setVersionCode(int versionCode) {
        editor.putInt("version_code", versionCode).apply();
    }

    public void setVideoSortType(int type) {
        editor.putInt("video_sort_type", type).apply();
    }

    public long getLastInterstitialAdShowTime() {
        return prefs.getLong("LastInterstitialAdShowTime", 0);
    }

    public int getMaxBackupFilesApk() {
        // The value is stored as a string, so it is parsed here; a stored value that is not an
        // integer makes the Integer constructor throw NumberFormatException.
        return new Integer(prefs.getString("max_backup_files_apk", "0"));
    }

    public int getMusicSortType() {
        return prefs.getInt("music_sort_type", 0);
    }

    /**
     * Unlike the other sort types, pictures default to 5 rather than 0.
     */
    public int getPicsSortType() {
        return prefs.getInt("pics_sort_type", 5);
    }

    public int getProfileId() {
        return prefs.getInt("profile_id", 0);
    }

    public String getProfileName() {
        // Fallback name order: the system Bluetooth name if it is non-empty, otherwise
        // Build.MODEL; a saved ProfileName always takes precedence over both.
        String bluetoothName = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
        String defaultProfileName = Build.MODEL;
        if (!TextUtils.isEmpty(bluetoothName)) {
            defaultProfileName = bluetoothName;
        }
        return prefs.getString("ProfileName", defaultProfileName);
    }

    public long getTodayAdClickTime() {
        return prefs.getLong("today_ad_click_time", 0);
    }

    public int getTodayAdClicks() {
        return prefs.getInt("today_ad_clicks", 0);
    }

    public int getVersionCode() {
        return prefs.getInt("version_code", 0);
    }

    public int getVideoSortType() {
        return prefs.getInt("video_sort_type", 0);
    }

    public boolean hasRate() {
        return prefs.getBoolean("has_rate", false);
    }

    public boolean hasShowRate() {
        return prefs.getBoolean("has_show_rate", false);
    }

    public boolean isTrackingDisabled() {
        // Tracking counts as disabled if either the stored blacklist flag is set or the static
        // switch is off.
        return isGaidInBlacklist() || !trackingEnabled;
    }

    public boolean isGaidInBlacklist() {
        return prefs.getBoolean("gaid_in_blacklist", false);
    }

    public void saveInstallTimeIfAbsent() {
        // A stored 0 means the time was never saved, so the first call records the time and later
        // calls leave it unchanged.
        if (prefs.getLong("InstallTime", 0) == 0) {
            editor.putLong("InstallTime", System.currentTimeMillis()).apply();
        }
    }

    public boolean isShowSystemApp() {
        return prefs.getBoolean("show_system_app", false);
    }

    public void setLastInterstitialAdShowTime(long time) {
        editor.putLong("LastInterstitialAdShowTime", time).apply();
    }

    public int getApkSortType() {
        return prefs.getInt("apk_sort_type", 0);
    }

    public void setHasRate(boolean hasRate) {
        editor.putBoolean("has_rate", hasRate).apply();
    }

    public boolean isAppAutoBackupNotify() {
        return prefs.getBoolean("app_auto_backup_notify", false);
    }

    public void setPicsSortType(int type) {
        editor.putInt("pics_sort_type", type).apply();
    }

    public void setProfileId(int newId) {
        editor.putInt("profile_id", newId).apply();
    }

    public void setTodayAdClicks(int clicks) {
        editor.putInt("today_ad_clicks", clicks).apply();
    }

    public String getGaId() {
        return prefs.getString("ga_id", "");
    }

    public void setProfileName(String profileName) {
        editor.putString("ProfileName", profileName).apply();
    }

    public void setDeviceSortType(int type) {
        editor.putInt("device_sort_type", type).apply();
    }

    public void setEnterMainCount(int count) {
        editor.putInt("enter_main_count", count).apply();
    }

    public void setHasShowRate(boolean hasShowRate) {
        editor.putBoolean("has_show_rate", hasShowRate).apply();
    }

    /**
     * The caller chooses what is returned before saveInstallTimeIfAbsent() has ever run.
     */
    public long getInstallTime(long defaultValue) {
        return prefs.getLong("InstallTime", defaultValue);
    }

    public boolean isIm() {
        return prefs.getBoolean("im", true);
    }

    public void setIm(boolean isIm) {
        editor.putBoolean("im", isIm).apply();
    }

    public void setGaidInBlacklist(boolean inBlacklist) {
        editor.putBoolean("gaid_in_blacklist", inBlacklist).apply();
    }

    public void setTodayAdClickTime(long time) {
        editor.putLong("today_ad_click_time", time).apply();
    }

    /**
     * With the im flag at its default of true this always returns false; the counter logic below
     * runs only when im is false.
     */
    public boolean shouldShowAd() {


        if(!isIm()) {
            long timeInMillis = Calendar.getInstance().getTimeInMillis();
            int todayAdClicks = getTodayAdClicks();
            boolean isSameDay = isSameDay(timeInMillis, getTodayAdClickTime());
            // A new day, including a stored time of 0 on first use, reports the previous count if
            // it stayed under the cap, resets the count to 0, and allows the ad.
            if (!isSameDay) {
                if (todayAdClicks < maxAdClicksPerDay) {
                    AnalyticsLogger.getInstance(context).logAdClicks(todayAdClicks);
                }
                setTodayAdClickTime(timeInMillis);
                setTodayAdClicks(0);
                return true;
            }
            // Same day: with a cap of 10, 9 stored clicks still allow an ad, and 10 block it.
            if (todayAdClicks < maxAdClicksPerDay) {
                return true;
            }
        }

        return false;
    }

    public void setApkSortType(int type) {
        editor.putInt("apk_sort_type", type).apply();
    }

    public void setAppAutoBackup(boolean selected) {
        editor.putBoolean("app_auto_backup", selected).apply();
    }

    /**
     * Counts a click against the current day. A click on a new day restarts the count at 1 without
     * logging.
     */
    public void recordAdClick() {
        int todayAdClicks = getTodayAdClicks();
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        if (isSameDay(timeInMillis, getTodayAdClickTime())) {
            Logger.errorWithTag("AdClick", "setTodayAdClicks="+(todayAdClicks+1));
            setTodayAdClicks(todayAdClicks+1);
            // Logs only when the new count lands exactly on the cap, 20 or 50, so each milestone
            // is reported once per day.
            if (todayAdClicks+1 == maxAdClicksPerDay) {
                AnalyticsLogger.getInstance(context).logAdClicks(todayAdClicks+1);
            } else if (todayAdClicks+1 == 20) {
                AnalyticsLogger.getInstance(context).logAdClicks(todayAdClicks+1);
            } else if (todayAdClicks+1 == 50) {
                AnalyticsLogger.getInstance(context).logAdClicks(todayAdClicks+1);
            }
        } else {
            setTodayAdClickTime(timeInMillis);
            setTodayAdClicks(1);
        }
    }

    public void setGaId(String gaId) {
        editor.putString("ga_id", gaId).apply();
    }

    /**
     * Both times are read in the default Calendar time zone, and the day matches only when year
     * and day-of-year are both equal. For example, 23:59 and 00:01 the next morning return false,
     * as do Dec 31 and Jan 1. The argument order does not change the result.
     */
    public static boolean isSameDay(long lastInstallTime, long now) {
        Calendar specifiedCal = Calendar.getInstance();
        specifiedCal.setTimeInMillis(lastInstallTime);

        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(now);
        boolean isSameYear = nowCal.get(Calendar.YEAR) == specifiedCal.get(Calendar.YEAR);
        boolean isSameDay = isSameYear && nowCal.get(Calendar.DAY_OF_YEAR) == specifiedCal.get(Calendar.DAY_OF_YEAR);
        return isSameDay;
    }
}
