/*
 * Enumerates the ad formats, and the scenes that AdManager uses as keys for its loader cache.
 */
package com.talrabex.android.input.simeji.theme.ads;

public class AdConstants {

    public enum AdType {
        FACEBOOK_INTERSTITIAL,
        NONE,
        APPNEXT_INTERSTITIAL,
        FACEBOOK_NATIVE,
    }

    public enum AdScene {
        SPLASH_START,
        NONE,
        APP_EXIT,
        IN_LIST,
    }
}
