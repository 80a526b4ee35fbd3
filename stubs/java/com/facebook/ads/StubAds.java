// Stand-in for the ad SDK, which is an outside ad service and not rebuilt here. It never reaches a
// network: a load answers "no fill" unless a test or a run's host part switches it to fill.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public final class StubAds {
    static String title;
    static String body;
    static String imageUrl;
    private static boolean fill;

    private StubAds() {
    }

    /** Later loads fill, with these fields; the image URL serves as icon, cover and choices image. */
    public static void setFill(String adTitle, String adBody, String adImageUrl) {
        fill = true;
        title = adTitle;
        body = adBody;
        imageUrl = adImageUrl;
    }

    /** Later loads answer "no fill". */
    public static void setNoFill() {
        fill = false;
    }

    /** Answers a load on the main thread: loaded with fill, else the no-fill error. */
    static void answer(final Ad ad, final AdListener listener, final Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!fill) {
                    if (listener != null) {
                        listener.onError(ad, AdError.NO_FILL);
                    }
                    return;
                }
                onLoaded.run();
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            }
        });
    }
}
