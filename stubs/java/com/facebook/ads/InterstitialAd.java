// Stand-in for the ad SDK, which is an outside ad service and not rebuilt here: a full-screen ad
// that AudienceNetworkActivity shows.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A load never fetches an ad over the network, unlike the ad SDK; it answers on the main thread
 * from the fill switch in StubAds.
 */
public class InterstitialAd implements Ad {
    static InterstitialAd showing;

    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    InterstitialAdListener getListener() {
        return listener;
    }

    String getTitle() {
        return StubAds.title != null ? StubAds.title : placementId;
    }

    public void loadAd() {
        StubAds.answer(this, listener, new Runnable() {
            @Override
            public void run() {
                loaded = !destroyed;
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Shows the loaded ad in AudienceNetworkActivity; false when nothing is loaded. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        showing = this;
        Intent intent = new Intent(context, AudienceNetworkActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
