// Stand-in for the MoPub SDK, which this build does not have. No ad ever loads.
package com.mopub.mobileads;

/**
 * Only NO_FILL exists here; MoPub defines many more codes.
 */
public enum MoPubErrorCode {
    NO_FILL
}
