/*
 * Ad configuration for the IN_LIST scene holding at most one placement, the FACEBOOK_NATIVE id
 * read from a string resource.
 */
package com.talrabex.android.input.simeji.theme.adconfig;

import android.content.Context;
import android.text.TextUtils;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;
import com.talrabex.android.input.simeji.theme.ads.AdConstants;

import java.util.LinkedHashMap;

public class NativeListConfig extends AdConfig {

    public NativeListConfig(Context context) {

        super(context, AdConstants.AdScene.IN_LIST);
    }

    @Override
    protected void initPlacements() {

        if (placements == null) {
            placements = new LinkedHashMap<AdConstants.AdType, String>();
        }
        // Cleared first so a second call starts from an empty map.
        placements.clear();

        String fbPid = context.getString(R.string.fb_native_pid_in_list);
        // With an empty resource the map stays empty and AdLoaderBuilder builds no loader for this
        // scene.
        if (!TextUtils.isEmpty(fbPid)) {
            placements.put(AdConstants.AdType.FACEBOOK_NATIVE, fbPid);
        }
    }
}
