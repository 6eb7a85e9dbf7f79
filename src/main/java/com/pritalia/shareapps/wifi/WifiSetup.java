/*
 * Switches Wi-Fi on when it is off and this device's hotspot, checked through
 * WifiMainFragment.isWifiApEnabled, is not running.
 */
package com.pritalia.shareapps.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Prepares Wi-Fi for the transfer screen. The transfer starts either by joining the peer's hotspot
 * over Wi-Fi or by serving on this device's own hotspot, so Wi-Fi is switched on unless the
 * hotspot is already up.
 */
public class WifiSetup {

    /**
     * @param wifiManager the manager to use; null takes the system's Wi-Fi manager
     */
    public static void init(Context context, WifiManager wifiManager) {
        if (wifiManager == null) {
            // Looked up through the application context rather than the caller's context.
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        // The lookup can give null on a device without Wi-Fi; nothing is done then.
        if (wifiManager == null) {
            return;
        }
        if (!wifiManager.isWifiEnabled() && !WifiMainFragment.isWifiApEnabled(context)) {
            // From API 29 this does nothing for ordinary apps; the fragment's hotspot tips then
            // tell the user what to switch on.
            wifiManager.setWifiEnabled(true);
        }
    }
}
