package com.talrabex.android.input.simeji.theme.share.target;

import android.content.Context;

/**
 * Base of the share targets: holds the context that starts their intents.
 */
public abstract class ShareHandler {
    protected Context context;

    /**
     * Keeps the given context as passed; no application context is taken from it.
     */
    public ShareHandler(Context context) {
        this.context = context;
    }
}
