// Stand-in for the unavailable Google Mobile Ads library: loads native ads, and never finds one.
// loadAd reports "no fill" to the builder's listener on the main thread; the native-ad callback is never called.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoader {
    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdListener.answerNoFill(() -> adListener);
    }

    public static final class Builder {
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        /**
         * The native-ad listener is ignored here, unlike the library, which calls it with each
         * loaded ad.
         */
        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
