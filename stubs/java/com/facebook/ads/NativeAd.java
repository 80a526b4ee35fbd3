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

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads. */
    public void a() {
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
    public void a(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.d(NativeAd.this);
                }
            }
        });
    }

    /** Destroys. */
    public void b() {
        loaded = false;
    }

    /** Is loaded. */
    public boolean c() {
        return loaded;
    }

    /** Icon. */
    public Image d() {
        return image;
    }

    /** Cover image. */
    public Image e() {
        return image;
    }

    /** Title. */
    public String f() {
        return title;
    }

    /** Body. */
    public String g() {
        return body;
    }

    /** Ad choices icon. */
    public Image h() {
        return image;
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        /** The image URL. */
        public String a() {
            return url;
        }
    }
}
