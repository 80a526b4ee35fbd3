/*
 * Chooses one of three lookup base URLs from the manifest package type; each ends with package= so
 * callers append a package name.
 */
package com.talrabex.android.input.simeji.theme.util;

import android.content.Context;

import com.talrabex.android.input.simeji.theme.App;

public class SkinUrls {

    /**
     * Computed once at class load; an unknown package type makes the throw below surface as
     * ExceptionInInitializerError.
     */
    public static final String baseUrl = buildUrl(App.instance);

    public static String buildUrl(Context context) {
        String url;
        switch (SimejiUtil.getPackageType(context)) {
            case 0:
                url = "https://api.example/skins/androidI18n/getSkinByPkg?package=";
                break;
            case 1:
                url = "https://api.example/smallapp/sticker/androidI18n/getStickerByPkg?package=";
                break;
            case 2:
                url = "https://api.example/smallapp/emoji/androidI18n/getEmojiByPkg?package=";
                break;
            default:
                // Types other than 0, 1 and 2 have no base URL and throw.
                throw new IllegalArgumentException();
        }
        return url;
    }
}
