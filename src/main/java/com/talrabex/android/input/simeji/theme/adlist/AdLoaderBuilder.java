/*
 * Turns an ad configuration into an ordered list of loaders: for the three known scenes it walks
 * the placement map in iteration order and creates one loader per entry whose type it supports,
 * handing it the placement id. Unsupported types and scenes contribute nothing, so the result is
 * never null but may be empty.
 */
package com.talrabex.android.input.simeji.theme.adlist;

import android.content.Context;

import com.talrabex.android.input.simeji.theme.ads.AdConstants;
import com.talrabex.android.input.simeji.theme.adconfig.AdConfig;
import com.talrabex.android.input.simeji.theme.adconfig.AdConfigBase;
import com.talrabex.android.input.simeji.theme.ads.loaders.AdLoader;
import com.talrabex.android.input.simeji.theme.ads.loaders.FacebookInterstitialLoader;
import com.talrabex.android.input.simeji.theme.ads.loaders.FacebookNativeLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdLoaderBuilder {

    /**
     * Only FACEBOOK_NATIVE and FACEBOOK_INTERSTITIAL get a loader; every other type, such as
     * APPNEXT_INTERSTITIAL, returns null and is skipped by the caller.
     */
    private AdLoader createLoader(Context context, Map.Entry<AdConstants.AdType, String> placement) {

        AdConstants.AdType type = placement.getKey();
        AdLoader loader = null;
        switch (type) {
            case FACEBOOK_NATIVE:
                loader = new FacebookNativeLoader(context, placement.getValue());
                break;
            case FACEBOOK_INTERSTITIAL:
                loader = new FacebookInterstitialLoader(context, placement.getValue());
                break;
        }
        return loader;
    }

    public List<AdLoader> buildLoaders(Context context, AdConfigBase config) {

        List<AdLoader> ret = new ArrayList<>();
        final AdConstants.AdScene scene = config.getPlacementType();
        switch (scene) {
            case SPLASH_START:
            case APP_EXIT:
            case IN_LIST: {
                // The cast holds for these scenes because the configs AdFactory builds for them
                // all extend AdConfig.
                AdConfig adConfig = (AdConfig) config;
                Map<AdConstants.AdType, String> placements = adConfig.getPlacements();
                if (placements != null && placements.size() > 0) {
                    Set<Map.Entry<AdConstants.AdType, String>> entrySet = placements
                                    .entrySet();
                    for (Map.Entry<AdConstants.AdType, String> placement : entrySet) {
                        AdLoader loader = createLoader(context, placement);
                        // Example: an APP_EXIT map holding both interstitial ids yields a
                        // one-element list with only the FACEBOOK_INTERSTITIAL loader.
                        if (loader != null) {
                            ret.add(loader);
                        }
                    }
                }
            }
            break;
        }
        return ret;
    }
}
