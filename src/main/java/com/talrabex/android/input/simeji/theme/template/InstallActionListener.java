package com.talrabex.android.input.simeji.theme.template;

import android.content.Context;

/**
 * Callbacks for installing or updating, given a context.
 */
public interface InstallActionListener {
    void onInstall(Context context);

    void onUpdate(Context context);
}
