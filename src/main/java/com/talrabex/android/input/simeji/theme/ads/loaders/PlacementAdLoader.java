/*
 * Adds a placement id to the base loader; the loader counts as available only when that id is
 * neither null nor empty.
 */
package com.talrabex.android.input.simeji.theme.ads.loaders;

import android.content.Context;
import android.text.TextUtils;

public abstract class PlacementAdLoader extends BaseAdLoader {
    protected String placementId;

    public PlacementAdLoader(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    @Override
    public boolean isAvailable() {
        return !TextUtils.isEmpty(placementId);
    }
}
