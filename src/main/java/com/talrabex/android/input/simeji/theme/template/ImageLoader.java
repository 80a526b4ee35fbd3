/*
 * Loads preview images into drawee views from URL strings, taking the preview URL from a package's
 * JSON.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoader {

    public static void setImageFromUrl(String url, SimpleDraweeView draweeView) {
        draweeView.setImageURI(Uri.parse(url));
    }

    public static void loadPreview(final JSONObject json, SimpleDraweeView imageView) {
        if (json == null) {
            return;
        }
        try {
            // A missing key throws and is only logged, leaving the view as it was.
            final String icon = json.getString("apk_preview_img");
            setImageFromUrl(icon, imageView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
