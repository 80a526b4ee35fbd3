package com.talrabex.android.input.simeji.theme.template;

import android.content.Context;

/**
 * Callbacks for applying a package, given its context, and for setting the wallpaper.
 */
public interface InstallActionListener {
    void onInstall(Context context);

    void onSetWallpaper(Context context);
}
