/*
 * Routes a share request to a per-target handler chosen by package name, after making sure any
 * image path ends in a media extension. share first rewrites the "image" entry of the given
 * ShareData in place, copying the file to a cache .png when needed. It then hands that same object
 * to FacebookShare, TwitterShare, WhatsAppShare, MessengerShare or, for any other name,
 * GenericShare, and returns that handler's result.
 */
package com.talrabex.android.input.simeji.theme.share;

import android.content.Context;
import android.text.TextUtils;

import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.share.target.FacebookShare;
import com.talrabex.android.input.simeji.theme.share.target.GenericShare;
import com.talrabex.android.input.simeji.theme.share.target.MessengerShare;
import com.talrabex.android.input.simeji.theme.share.target.TwitterShare;
import com.talrabex.android.input.simeji.theme.share.target.WhatsAppShare;
import com.welvetor.utils.FileUtils;
import com.welvetor.utils.StorageUtils;

import java.io.File;

public class ShareDispatcher {

    /**
     * Copies a file without a known media extension to a temporary .png file.
     */
    private static String prepareImage(String image) {
        // The check is case-sensitive and looks only at the suffix, so "/d/skin.png" is returned
        // as is, while "/d/skin.PNG" or "/d/x.tmp" is copied to "<cache>/temp/<millis>.png".
        if (image.endsWith(".png") || image.endsWith(".jpg") ||
            image.endsWith(".mp4") || image.endsWith(".gif")) {
            return image;
        }

        String tempPath = StorageUtils.getDiskCacheDir(App.instance, "temp") +
            File.separator + System.currentTimeMillis() + ".png";
        FileUtils.copyFile(image, tempPath);
        return tempPath;
    }

    public static boolean share(Context context, ShareData shareData, String packageName, ShareListener listener) {
        String image = shareData.get("image");
        // A null or empty image skips preparation, so link-only shares pass through untouched.
        if (!TextUtils.isEmpty(image)) {
            image = prepareImage(image);
            shareData.put("image", image);
        }

        switch(packageName) {
            case "com.facebook.katana":
                return new FacebookShare(context).handle(shareData);
            case "com.twitter.android":
                return new TwitterShare(context).handle(shareData);
            case "com.whatsapp":
                return new WhatsAppShare(context).handle(shareData);
            case "com.facebook.orca":
                return new MessengerShare(context).handle(shareData);
            default:
                // Only the fallback handler needs the target package, so it travels inside the
                // data map under "package_name"; GenericShare treats "PACKAGE_MORE" as a request
                // for a chooser.
                shareData.put("package_name", packageName);
                return new GenericShare(context).handle(shareData);
        }
    }
}
