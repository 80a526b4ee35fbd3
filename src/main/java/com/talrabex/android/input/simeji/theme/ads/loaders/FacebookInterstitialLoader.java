/*
 * Wraps one Facebook InterstitialAd per load. Each load destroys the previous ad, creates a new
 * one, attaches a listener that forwards SDK events to the AdListener, and then requests the ad.
 * isReady asks the SDK whether the current ad has finished loading, and show displays it when one
 * exists.
 */
package com.talrabex.android.input.simeji.theme.ads.loaders;

import android.content.Context;

import com.talrabex.android.input.simeji.theme.ads.ActivityCloser;
import com.talrabex.android.input.simeji.theme.ads.AdConstants;
import com.talrabex.android.input.simeji.theme.ads.AdInfo;
import com.talrabex.android.input.simeji.theme.util2.LogUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookInterstitialLoader extends PlacementAdLoader {
    private InterstitialAd interstitialAd;

    public FacebookInterstitialLoader(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void load() {
        // The old ad is destroyed before it is replaced, so only the newest ad object stays
        // referenced here.
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
            this.interstitialAd = null;
        }

        LogUtil.debug("load-ad", "------>FB start loading");
        this.interstitialAd = new InterstitialAd(this.context, this.placementId);
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (listener != null) {
                    listener.onDisplayed(ad);
                }
                LogUtil.debug("load-ad","------>onInterstitialDisplayed");
            }

            @Override
            public void onError(Ad ad, AdError error) {
                if (listener != null) {
                    listener.onError(error);
                }
                // The error goes to the listener first; the log line runs even when no listener is
                // set.
                LogUtil.debug("load-ad","------>onError:" + error.getErrorCode() + ",msg:" + error.getErrorMessage());
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (listener != null) {
                    listener.onDismissed(ad);
                }
                LogUtil.debug("load-ad","------>onInterstitialDismissed");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The identity check drops load callbacks from an ad object that a later load has
                // already replaced; the log line below still runs for them.
                if (listener != null && ad == interstitialAd) {
                    AdInfo adInfo = new AdInfo();
                    // Overrides the AdInfo default of true.
                    adInfo.isNative = false;
                    adInfo.adType = AdConstants.AdType.FACEBOOK_INTERSTITIAL;
                    // The caller receives the SDK's Ad object itself and must cast it.
                    adInfo.adData = ad;

                    listener.onAdLoaded(adInfo);
                }
                LogUtil.debug("load-ad","------>onAdLoaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (listener != null) {
                    listener.onClicked(ad);
                }
                // After the click is forwarded, any Audience Network activity still running in the
                // process is finished.
                ActivityCloser.closeAudienceNetworkActivities();
                LogUtil.debug("load-ad","------>onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtil.debug("load-ad","------>onLoggingImpression");
            }
        });

        this.interstitialAd.loadAd();
    }

    @Override
    public boolean isReady() {
        if (this.interstitialAd != null) {
            return this.interstitialAd.isAdLoaded();
        }
        return false;
    }

    @Override
    public void show() {
        // show does not check isAdLoaded; CompositeAdLoader.show calls isReady before it gets
        // here.
        if (this.interstitialAd != null) {
            LogUtil.debug("load-ad","------>fb show");
            this.interstitialAd.show();
        }
    }
}
