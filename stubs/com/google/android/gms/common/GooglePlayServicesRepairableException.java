// Stand-in for Google Play services (play-services-basement), which this build does not have.
// Declared by AdvertisingIdClient's stand-in and never thrown.
package com.google.android.gms.common;

public final class GooglePlayServicesRepairableException extends Exception {
    private GooglePlayServicesRepairableException() {
    }
}
