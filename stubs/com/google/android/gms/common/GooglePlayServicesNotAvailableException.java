// Stand-in for Google Play services (play-services-basement), which this build does not have.
// AdvertisingIdClient's stand-in throws it on every call.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available, error " + errorCode);
    }
}
