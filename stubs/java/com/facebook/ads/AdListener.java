// Stand-in for the ad SDK, which is an outside ad service and not rebuilt here: load callbacks.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    /** Loaded. */
    void c(Ad ad);

    /** Clicked. */
    void d(Ad ad);

    /** Impression logged. */
    void e(Ad ad);
}
