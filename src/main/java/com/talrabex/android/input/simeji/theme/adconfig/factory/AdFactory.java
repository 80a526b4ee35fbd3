/*
 * Maps an ad scene to its concrete configuration object, each of which fills its placements during
 * construction, so the caller gets a ready config or null.
 */
package com.talrabex.android.input.simeji.theme.adconfig.factory;

import android.content.Context;

import com.talrabex.android.input.simeji.theme.ads.AdConstants;
import com.talrabex.android.input.simeji.theme.adconfig.AdConfigBase;
import com.talrabex.android.input.simeji.theme.adconfig.ExitInterstitialConfig;
import com.talrabex.android.input.simeji.theme.adconfig.NativeListConfig;
import com.talrabex.android.input.simeji.theme.adconfig.StartInterstitialConfig;

public class AdFactory {
    private Context context;

    public AdFactory(Context context) {
        this.context = context;
    }

    public AdConfigBase createConfig(AdConstants.AdScene scene) {

        // Without a Context no config could read its resources, so null is returned for every
        // scene.
        if (context == null) {
            return null;
        }

        AdConfigBase ret = null;
        switch (scene) {
            case SPLASH_START:
                ret = new StartInterstitialConfig(context);
                break;
            case APP_EXIT:
                ret = new ExitInterstitialConfig(context);
                break;
            case IN_LIST:
                ret = new NativeListConfig(context);
                break;
            // Any scene without a case here also yields null, so callers must check the result
            // before use.
            default:
                break;
        }

        return ret;
    }
}
