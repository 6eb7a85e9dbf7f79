// Stand-in for the MoPub SDK, which this build does not have. No ad ever loads.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPub {
    private MoPub() {
    }

    /** Nothing to set up; the listener is told on the main looper that initialization finished. */
    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     SdkInitializationListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
        }
    }
}
