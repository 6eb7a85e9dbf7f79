/*
 * Callback through which ad code reports dismissal, clicks and load failures.
 */
package com.pritalia.shareapps.ads;

public interface AdCallback {
    void onAdDismissed();
    void onAdClicked();
    void onAdFailed();
}
