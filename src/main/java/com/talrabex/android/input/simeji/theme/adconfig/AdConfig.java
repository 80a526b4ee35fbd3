/*
 * Abstract ad configuration that adds a map from ad type to placement id; the constructor runs the
 * subclass hook so getPlacements is filled by the time construction ends.
 */
package com.talrabex.android.input.simeji.theme.adconfig;

import android.content.Context;

import com.talrabex.android.input.simeji.theme.ads.AdConstants;

import java.util.Map;

public abstract class AdConfig extends AdConfigBase {

    protected Map<AdConstants.AdType, String> placements;

    public AdConfig(Context context, AdConstants.AdScene type) {

        super(context, type);
        // Runs after super has set context, which each shown subclass hook reads to load its
        // resources; subclass field initializers have not run yet at this point.
        initPlacements();
    }

    public Map<AdConstants.AdType, String> getPlacements() {

        return placements;
    }

    protected abstract void initPlacements();
}
