package com.talrabex.android.input.simeji.theme.ads.loaders;

import android.content.Context;

import com.talrabex.android.input.simeji.theme.ads.AdConstants;
import com.talrabex.android.input.simeji.theme.ads.AdInfo;
import com.talrabex.android.input.simeji.theme.ads.AdLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;

/**
 * Native ad loader; the ad reaches the listener through AdInfo.adData.
 */
public class FacebookNativeLoader extends PlacementAdLoader {
    NativeAd nativeAd;

    public FacebookNativeLoader(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void load() {
        // Clears any earlier native ad before starting a new request.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        // Create a native ad request with the placement ID.
        nativeAd = new NativeAd(context, placementId);

        // Set a listener to get notified on changes or when the user interact with the ad.
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (listener != null) {
                    listener.onError(adError);
                }
                // Ad error callback
                AdLog.log("Error -- " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                if (listener != null && ad == nativeAd) {
                    AdInfo adInfo = new AdInfo();
                    adInfo.isNative = true;
                    adInfo.adType = AdConstants.AdType.FACEBOOK_NATIVE;
                    adInfo.adData = ad;

                    listener.onAdLoaded(adInfo);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                if (listener != null) {
                    listener.onClicked(ad);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        // Initiate a request to load an ad.
        nativeAd.loadAd();
    }

    @Override
    public boolean isReady() {
        // False until a request exists and the SDK reports it loaded.
        return nativeAd != null && nativeAd.isAdLoaded();
    }

    /**
     * Native ads are shown by whoever receives AdInfo, so this does nothing.
     */
    @Override
    public void show() {
    }
}
