/*
 * Opens a store page for a package, first through the Play Store app and then through an https URL
 * in any browser if the store app cannot handle it.
 */
package com.talrabex.android.input.simeji.theme.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;

public class MarketLauncher {

    public static void openDefaultMarketPage(Context context) {

        // The referrer is the download URL resource with this app's package name appended.
        openMarketPage(context, "com.simejikeyboard",
                       context.getString(R.string.simeji_download_url) + context.getPackageName());
    }

    public static void openMarketPage(final Context context,
                                      final String packageName,
                                      final String referrer) {

        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }

        // A non-empty referrer is joined after '&', so the id and the referrer form one query
        // string.
        Uri uri = Uri.parse(TextUtils.isEmpty(referrer) ? "market://details?id=" + packageName :
                            "market://details?id=" + packageName + "&" + referrer);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.android.vending");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When nothing in the store package resolves the market URI, the same intent is reused
        // with the web URL.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse(TextUtils.isEmpty(referrer)
                                     ? "https://play.google.com/store/apps/details?id=" + packageName
                                     : "https://play.google.com/store/apps/details?id=" + packageName + "&" + referrer));
            // Clearing the package lets any browser resolve the web URL; if none does, nothing is
            // launched.
            intent.setPackage(null);
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return;
            }
        }
        context.startActivity(intent);
    }

}
