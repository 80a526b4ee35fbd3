/*
 * Resolves a drawable name to a resource id in this app's package, falling back to
 * defaultDrawableId when getIdentifier returns 0.
 */
package com.talrabex.android.input.simeji.theme.util;

import android.content.Context;

public class DrawableUtil {

    public static int defaultDrawableId;

    public static int getDrawableId(Context context, String drawableName) {

        int id = context.getResources().getIdentifier(drawableName, "drawable",
                                                      context.getPackageName());
        return id > 0 ? id : defaultDrawableId;
    }
}
