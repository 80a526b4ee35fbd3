package com.talrabex.android.input.simeji.theme.ads.loaders;

/**
 * Steps each ad loader supports: check availability, load, check readiness, show.
 */
public interface AdLoader {
    void setListener(AdListener listener);
    boolean isAvailable();
    void load();
    boolean isReady();
    void show();
}
