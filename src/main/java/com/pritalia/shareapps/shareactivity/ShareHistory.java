/*
 * getInstance parses the comma-joined string saved under packages into a fresh list on each call.
 * addPackage changes that list in memory only, and nothing reaches storage until save joins it
 * back with commas.
 */
package com.pritalia.shareapps.shareactivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Packages of the share targets picked before, most recent first, kept in SharedPreferences.
 */
public class ShareHistory {
    private static final String PREFS_NAME = "share_history";
    private static final String KEY_PACKAGES = "packages";

    private final ArrayList<String> packages = new ArrayList<>();

    private ShareHistory() {
    }

    public static ShareHistory getInstance(Context context) {
        ShareHistory history = new ShareHistory();
        String saved = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_PACKAGES, "");
        // Splitting is skipped when nothing is saved, so a new history starts with no entries.
        if (!TextUtils.isEmpty(saved)) {
            history.packages.addAll(Arrays.asList(saved.split(",")));
        }
        return history;
    }

    /**
     * Moves the package to the front of the history.
     */
    public void addPackage(String packageName) {
        // Example: [A, B, C] with B added becomes [B, A, C]; a name appears at most once, and the
        // list has no size limit.
        packages.remove(packageName);
        packages.add(0, packageName);
    }

    public void save(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_PACKAGES, TextUtils.join(",", packages)).apply();
    }

    List<String> getPackages() {
        return packages;
    }
}
