// Stand-in for the MoPub SDK, which this build does not have. No ad ever loads.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
