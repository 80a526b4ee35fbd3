/*
 * Holds the Context used to read resources and the ad scene a configuration was built for, which
 * AdLoaderBuilder switches on to decide how to treat it.
 */
package com.talrabex.android.input.simeji.theme.adconfig;

import android.content.Context;

import com.talrabex.android.input.simeji.theme.ads.AdConstants;

public abstract class AdConfigBase {

    protected Context context;
    protected AdConstants.AdScene placementType;

    public AdConfigBase(Context context, AdConstants.AdScene type) {

        this.context = context;
        this.placementType = type;
    }

    public AdConstants.AdScene getPlacementType() {

        return placementType;
    }

}
