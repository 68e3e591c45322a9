// Stand-in for the unavailable Google Mobile Ads library: holds NativeAd.Image, the type of a native ad's icon.
// No native ad is ever created here.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
