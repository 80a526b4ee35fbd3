package com.talrabex.android.input.simeji.theme.util;

import android.content.res.TypedArray;
import android.view.View;

public class ViewUtils {

    /**
     * Gives a new page the window background of the app theme.
     */
    public static void applyTheme(View view) {
        // The array holds this one attribute, read back at index 0.
        TypedArray array = view.getContext().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        view.setBackground(array.getDrawable(0));
        // Recycled once the drawable is read; a TypedArray must not be used after this.
        array.recycle();
    }
}
