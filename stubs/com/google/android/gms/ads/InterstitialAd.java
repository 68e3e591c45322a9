// Stand-in for the unavailable Google Mobile Ads library: a full-screen ad that never loads.
// loadAd reports "no fill" to the listener on the main thread; isLoaded stays false, show does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Needs no ad unit id here; the library throws when none is set.
     */
    public void loadAd(AdRequest request) {
        AdListener.answerNoFill(() -> adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
