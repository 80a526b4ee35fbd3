/*
 * Mutable record that a loader fills with one ad's result before passing it to
 * AdListener.onAdLoaded; loaders set only the fields they need.
 */
package com.talrabex.android.input.simeji.theme.ads;

public class AdInfo {
    /**
     * Defaults to true; the interstitial loader sets it to false.
     */
    public boolean isNative = true;
    public AdConstants.AdType adType = AdConstants.AdType.NONE;
    public AdConstants.AdScene scene = AdConstants.AdScene.NONE;
    public String title       = null;
    public String subtitle    = null;
    public String description = null;
    public Object icon        = null;
    public Object image       = null;
    public String actionText  = null;
    public float rating       = 0F;
    public Object adData      = null;
    public Object tag         = null;

    @Override
    public String toString() {
        // The plain string fields print as "null" when unset, but adType and scene go through
        // name(), so setting either one to null makes this method throw.
        return "is native : " + isNative + " / " +
            "ad type : " + adType.name() + " / " +
            "ad scene : " + scene.name() + " / " +
            "title : " + title + " / " +
            "subtitle : " + subtitle + " / " +
            "description : " + description + " / " +
            "icon : " + icon + " / " +
            "image : " + image + " / " +
            "action text : " + actionText + " / " +
            "rating : " + rating + " / " +
            "ad data : " + (adData == null ? "null" : adData.toString()) + " / " +
            "tag : " + (tag == null ? "null" : tag.toString());
    }
}
