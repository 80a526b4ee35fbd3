package com.talrabex.android.input.simeji.theme.ads.loaders;

import android.content.Context;

/**
 * Holds the context and the optional listener that concrete loaders share; subclasses read the
 * listener field directly inside their ad callbacks.
 */
public abstract class BaseAdLoader implements AdLoader {
    protected Context context;
    protected AdListener listener;

    public BaseAdLoader(Context context) {
        this.context = context;
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }
}
