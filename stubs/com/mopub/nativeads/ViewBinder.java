// Stand-in for the MoPub SDK, which this build does not have. No ad ever loads.
package com.mopub.nativeads;

public class ViewBinder {
    private ViewBinder() {
    }

    public static final class Builder {
        /**
         * The layoutId is ignored here, unlike MoPub.
         */
        public Builder(int layoutId) {
        }

        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
