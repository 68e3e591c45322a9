// Stand-in for the unavailable Google Mobile Ads library: callbacks for an ad request.
// Every method is empty; the app overrides the ones it needs.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
