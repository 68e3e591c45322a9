// Stand-in for the unavailable Google Mobile Ads library: an ad request built by AdRequest.Builder.
// It carries nothing, since no ad service is contacted.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The code the ad service gives when it has no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        /**
         * The device id is ignored here; the library marks that device for test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
