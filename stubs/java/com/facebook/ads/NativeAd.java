// Stand-in for the ad SDK, which is an outside ad service and not rebuilt here: an ad that the app
// lays out itself, with its fields from what StubAds was switched to.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAd implements Ad {
    private AdListener listener;
    private boolean loaded;
    private String title;
    private String body;
    private Image image;

    /**
     * Ignores both arguments; the SDK uses the placement ID to choose which ad to request.
     */
    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StubAds.answer(this, listener, new Runnable() {
            @Override
            public void run() {
                loaded = true;
                title = StubAds.title;
                body = StubAds.body;
                image = new Image(StubAds.imageUrl);
            }
        });
    }

    /** Registers the view whose tap is the ad's click. */
    public void registerViewForInteraction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        });
    }

    public void destroy() {
        loaded = false;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public Image getAdIcon() {
        return image;
    }

    public Image getAdCoverImage() {
        return image;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public Image getAdChoicesIcon() {
        return image;
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
