/*
 * Keeps one pending list in a static field behind class-wide synchronized methods. A set replaces
 * any list not yet taken, and a take hands the list over once and leaves nothing behind.
 */
package com.pritalia.shareapps;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Passes URI lists between screens (share chooser, Wi-Fi transfer) instead of Intent extras, which
 * have a size limit. The list is held until a screen takes it.
 */
public class SharedUriHolder {
    private static ArrayList<Uri> pendingUris;

    private SharedUriHolder() {
    }

    public static synchronized void setPendingUris(ArrayList<Uri> uris) {
        // The caller's list itself is stored, not a copy, so later changes to it are seen by
        // whoever takes it.
        pendingUris = uris;
    }

    public static synchronized boolean hasPendingUris() {
        return pendingUris != null && !pendingUris.isEmpty();
    }

    /**
     * Returns the pending list and clears it; null when none is pending.
     */
    public static synchronized ArrayList<Uri> takePendingUris() {
        ArrayList<Uri> uris = pendingUris;
        pendingUris = null;
        return uris;
    }

    /**
     * Counts the pending URIs without taking them; 0 when none are pending.
     */
    public static synchronized int getPendingCount() {
        return pendingUris == null ? 0 : pendingUris.size();
    }
}
