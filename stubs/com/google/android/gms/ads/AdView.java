// Stand-in for the unavailable Google Mobile Ads library: a banner view that never shows an ad.
// loadAd reports "no fill" to the listener on the main thread, as the service does when it has no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Needs no ad size or unit id here; the library throws when they are unset.
     */
    public void loadAd(AdRequest request) {
        AdListener.answerNoFill(() -> adListener);
    }
}
