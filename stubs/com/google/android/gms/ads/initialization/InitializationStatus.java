// Stand-in for the unavailable Google Mobile Ads library: the status passed when start-up completes.
// It carries nothing; the app does not read it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
