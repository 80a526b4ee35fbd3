/*
 * Callbacks that loaders forward from the ad network: a load result, an error, a dismissal, a
 * display and a click.
 */
package com.talrabex.android.input.simeji.theme.ads.loaders;

import com.talrabex.android.input.simeji.theme.ads.AdInfo;

public interface AdListener {
    void onAdLoaded(AdInfo adInfo);
    void onError(Object error);
    void onDismissed(Object ad);
    void onDisplayed(Object ad);
    void onClicked(Object ad);
}
