/*
 * Static helpers for sharing this package. They save a preview drawable as a PNG in a fixed cache
 * file, fill a share template at its XXX placeholder, and show buttons for up to four target apps
 * that can take an image share. An ACTION_SEND intent carrying the image and text goes either to
 * one package or through a chooser. Statistics events record whether a requested target app was
 * present.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;
import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.util.SimejiUtil;
import com.talrabex.android.input.simeji.theme.data.source.ShareUrlShortener;
import com.talrabex.android.input.simeji.theme.util.statistic.StatisticManager;
import com.welvetor.utils.FileUtils;
import com.welvetor.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareHelper {
    /**
     * Parallel arrays: the package at index i belongs to the button id at index i. Both hold nine
     * entries and must be edited together.
     */
    private static final String[] sharePackages = { "com.facebook.katana", "com.facebook.orca", "com.twitter.android", "com.whatsapp", "com.snapchat.android",
            "com.instagram.android", "kik.android", "com.skype.raider", "com.skype.polaris" };
    private static final int[] shareViewIds = { R.id.share_fb, R.id.share_messenger, R.id.share_twitter, R.id.share_whatsapp, R.id.share_snapchat,
            R.id.share_ins, R.id.share_kik, R.id.share_skype_raider, R.id.share_skype_polaris };
    
    /**
     * Type 0 packages use the drawable "skin_<theme_name>_share", and all other types use
     * "apk_banner_preview". An existing file is deleted, the bitmap is written as PNG, and then
     * the bitmap is recycled. The PNG quality argument has no effect, since PNG is lossless. The
     * returned File points at the path whether or not the write succeeded.
     */
    public static File saveShareImage(Context context) {
        FileOutputStream fos = null;
        String resName;
        if (SimejiUtil.getPackageType(context) == 0) {
            String shareImgName = SimejiUtil.getMetaDataString(context, "theme_name");
            resName = "skin_" + shareImgName+"_share";
        } else {
            resName = "apk_banner_preview";
        }
        // getIdentifier looks up the drawable by name within this app's own package.
        int shareImgResId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), shareImgResId);
        String sharePath = getShareImagePath(App.instance);
        File shareFile = new File(sharePath);
        if (shareFile.exists()) {
            FileUtils.deleteFile(shareFile);
        }
        try {
            fos = new FileOutputStream(sharePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return new File(sharePath);
    }
    
    /**
     * Replaces only the first XXX and returns null when the template has none. For example, "Try
     * XXX now" with name "Foo" and a non-empty emoji E gives "Try Foo now E", followed by a space
     * and the short URL when a context is given and the URL is not empty. A null context skips the
     * short URL.
     */
    public static String buildShareText(Context ctx, final String shareText, final String name, final String emoji) {
        String text = null;
        if (shareText.contains("XXX")) {
            int index = shareText.indexOf("XXX");
            text = shareText.substring(0, index) + name + shareText.substring(index + "XXX".length(), shareText.length());
            if (!TextUtils.isEmpty(emoji)) {
                text += " ";
                text += emoji;
            }
            if (ctx != null) {
                String shortUrl = ShareUrlShortener.getShortUrl(ctx);
                if (!TextUtils.isEmpty(shortUrl)) {
                    text += " ";
                    text += shortUrl;
                }
            }
        }
        return text;
    }
    
    /**
     * Maps each of the nine known package names to a label, with both skype packages sharing one.
     * Empty or unknown names give "".
     */
    public static String getAppDisplayName(final String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        if (packageName.equals("com.facebook.katana")) {
            return "Facebook";
        }
        if (packageName.equals("com.facebook.orca")) {
            return "Messenger";
        }
        if (packageName.equals("com.twitter.android")) {
            return "Twitter";
        }
        if (packageName.equals("com.instagram.android")) {
            return "Instagram";
        }
        if (packageName.equals("com.whatsapp")) {
            return "Whatsapp";
        }
        if (packageName.equals("com.snapchat.android")) {
            return "Snapchat";
        }
        if (packageName.equals("kik.android")) {
            return "Kik";
        }
        if (packageName.equals("com.skype.raider")) {
            return "Skype";
        }
        if (packageName.equals("com.skype.polaris")) {
            return "Skype";
        }
        return "";
    }
    
    /**
     * A null package means share through the chooser. A named package that is not installed gets a
     * toast built from the not-installed template and event 200008; otherwise event 200007 is sent
     * and the share goes out. The event carries the display name, which is "" for the chooser.
     */
    public static void shareToApp(final Context ctx, final String packageName) {
        if (ctx == null) {
            return;
        }
        int eventId;
        if (packageName != null && !SimejiUtil.isPackageInstalled(ctx, packageName)) {
            Toast.makeText(ctx, buildShareText(null, ctx.getResources().getString(R.string.share_app_not_exists_toast), getAppDisplayName(packageName), null), Toast.LENGTH_LONG).show();
            eventId = 200008;
        } else {
            eventId = 200007;
            sendShareIntent(ctx, packageName);
        }
        StatisticManager.sendStatistic(eventId, getAppDisplayName(packageName));
    }
    
    /**
     * Checks the packages in list order and shows the first four that can receive an ACTION_SEND
     * image; the others are left at their layout visibility. The system button always gets the
     * listener, and its icon depends on whether any target matched. For example, if entries 1, 3,
     * 5, 6 and 7 resolve, only 1, 3, 5 and 6 are shown.
     */
    public static void bindShareButtons(final View contentView, final View.OnClickListener listener) {
        if(contentView == null){
            return;
        }
        ImageView[] views = new ImageView[sharePackages.length];
        for (int i = 0; i < views.length; i++) {
            views[i] = (ImageView)contentView.findViewById(shareViewIds[i]);
        }
        int count = 0;
        for (int i = 0; i < sharePackages.length && count < 4; i++) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.setPackage(sharePackages[i]);
            if (intent.resolveActivity(contentView.getContext().getPackageManager()) != null) {
                views[i].setVisibility(View.VISIBLE);
                views[i].setOnClickListener(listener);
                ++count;
            }
        }
        ImageView shareSys = (ImageView)contentView.findViewById(R.id.share_sys);
        shareSys.setImageResource(count == 0 ? R.drawable.share_sha : R.drawable.share_system);
        shareSys.setOnClickListener(listener);
    }
    
    /**
     * Hiding also calls clearAnimation, so a running animation is cancelled along with the view.
     */
    public static void setShareButtonVisible(View container, boolean show) {
        if(container == null){
            return;
        }
        if (show) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
            container.clearAnimation();
        }
    }
    
    
    /**
     * The file name is fixed, so each save overwrites the last one.
     */
    public static String getShareImagePath(Context context) {
        File file = StorageUtils.getDiskCacheDir(context, "temp");
        return file.getAbsolutePath() + "/share.png";
    }
    
    /**
     * Type 1 uses fixed sticker text with this package's store link. Other types fill the
     * share_desc template with the app name and a fixed emoji string, then add the store link and
     * a referrer tag: ShareTheme for type 0, ShareEmojiStyle for type 2, and empty otherwise. The
     * image is saved again on every share. FLAG_ACTIVITY_NEW_TASK lets the start work from a
     * context that is not an activity.
     */
    private static void sendShareIntent(Context context, String packageName) {
        String desc = "";
        if (SimejiUtil.getPackageType(context) == 1) { // is sticker
            desc = "I found these cool stickers! #Facemoji https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&reffer=sharesticker";
        } else {
            String referfer = "";
            switch (SimejiUtil.getPackageType(context)) {
                case 0:
                    referfer = "ShareTheme";
                    break;
                case 1:
                    referfer = "sharesticker";
                    break;
                case 2:
                    referfer = "ShareEmojiStyle";
                    break;
                default:
            }
            
            desc = buildShareText(context, App.instance.getResources().getString(R.string.share_desc), context.getResources().getString(R.string.app_name), "\ud83d\ude0d\u263a\ufe0f") + "https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&reffer=" + referfer;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        Uri uri = SimejiUtil.getFileUri(saveShareImage(context));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, desc);
        // Without a package, a chooser titled share_title is started; otherwise the intent goes
        // straight to that package.
        if (packageName == null) {
            Intent chooser = Intent.createChooser(intent, App.instance.getResources().getString(R.string.share_title));
            chooser.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(packageName);
            context.startActivity(intent);
        }
    }
    
    
}
