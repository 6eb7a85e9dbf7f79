// Stand-in for the MoPub SDK, which this build does not have. No ad ever loads.
// No native ad is ever delivered, so nothing creates one of these.
package com.mopub.nativeads;

import android.view.View;

public class NativeAd {
    private MoPubNativeEventListener listener;

    private NativeAd() {
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        // Never called here; MoPub calls it on impressions and clicks.
        this.listener = listener;
    }

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }
}
