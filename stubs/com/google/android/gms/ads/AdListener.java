// Stand-in for the unavailable Google Mobile Ads library: callbacks for an ad request.
// Every method is empty; the app overrides the ones it needs.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import java.util.function.Supplier;

public abstract class AdListener {
    /**
     * How every load here ends: "no fill", on the main thread after loadAd returns. The listener
     * is read at delivery time, since the app may set it after calling loadAd.
     */
    static void answerNoFill(final Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener.get() != null) {
                listener.get().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
