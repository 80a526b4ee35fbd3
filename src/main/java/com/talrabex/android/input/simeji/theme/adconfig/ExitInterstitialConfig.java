/*
 * Ad configuration for the APP_EXIT scene that reads two interstitial placement ids from string
 * resources and keeps only the non-empty ones, in insertion order.
 */
package com.talrabex.android.input.simeji.theme.adconfig;

import android.content.Context;
import android.text.TextUtils;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;
import com.talrabex.android.input.simeji.theme.ads.AdConstants;

import java.util.LinkedHashMap;

public class ExitInterstitialConfig extends AdConfig {

    public ExitInterstitialConfig(Context context) {

        super(context, AdConstants.AdScene.APP_EXIT);
    }

    @Override
    public void initPlacements() {

        if (placements == null) {
            placements = new LinkedHashMap<AdConstants.AdType, String>();
        }
        // Clearing makes a repeat call rebuild the map instead of adding to stale entries.
        placements.clear();

        String fbPid = context.getString(R.string.fb_interstitial_pid_exit_app);
        // An empty resource leaves this type out, so the map can end up with zero, one or two
        // entries.
        if (!TextUtils.isEmpty(fbPid)) {
            placements.put(AdConstants.AdType.FACEBOOK_INTERSTITIAL, fbPid);
        }

        String appNextPid = context.getString(R.string.appnext_interstitial_pid_exit_app);
        if (!TextUtils.isEmpty(appNextPid)) {
            placements.put(AdConstants.AdType.APPNEXT_INTERSTITIAL, appNextPid);
        }

    }
}
