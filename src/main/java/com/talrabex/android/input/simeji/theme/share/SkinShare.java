/*
 * Builds a keyboard-skin share image and sends it with a link and localized text. shareSkin
 * renders the app's skin_<theme>_share drawable into a cached .tmp file once and passes that file
 * to createBannerImage. createBannerImage stacks a banner resource above the picture and caches
 * the result beside it. shareSkin then fills ShareParams and hands them to ShareDispatcher. Both
 * steps reuse non-empty files already on disk, and the failures handled here fall back to sharing
 * the path without a banner.
 */
package com.talrabex.android.input.simeji.theme.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;
import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.share.target.ShareParams;
import com.talrabex.android.input.simeji.theme.util.SimejiUtil;
import com.talrabex.android.input.simeji.theme.util2.ImageUtil;
import com.welvetor.utils.StorageUtils;

import java.io.File;

public class SkinShare {

    /**
     * Returns the path of a copy of the image with a banner on top, creating it only when that
     * copy is missing or empty. It returns path itself when path is empty, the file is missing or
     * empty, decoding yields null, or memory runs out.
     */
    public static String createBannerImage(Context context, String path) {
        String shareSkinBanner = null;

        if (!TextUtils.isEmpty(path)) {

            File shareSkin = new File(path);
            if (shareSkin.exists() && shareSkin.length() > 0)
            {
                // The copy is named beside the source: "/s/skin.png" becomes "/s/skin_banner.png",
                // while any other name, such as "/c/pkg.theme.tmp", simply gets "_banner"
                // appended.
                if (path.endsWith(".png") || path.endsWith(".jpg")) {
                    String filename = shareSkin.getName();
                    String parentPath = shareSkin.getParent();
                    String extension = filename.substring(filename.lastIndexOf("."));
                    String nameWithoutExt = filename.substring(0, filename.lastIndexOf("."));
                    shareSkinBanner = parentPath + "/" + nameWithoutExt + "_banner" + extension;
                } else {
                    shareSkinBanner = path + "_banner";
                }

                File shareSkinBannerFile = new File(shareSkinBanner);
                // A non-empty cached banner is reused without decoding anything.
                if (!shareSkinBannerFile.exists() || shareSkinBannerFile.length() == 0)
                {
                    Bitmap bitmap = null;
                    Bitmap bitmapTopic = null;
                    Bitmap bitmapBanner = null;
                    try {
                        bitmap = BitmapFactory.decodeFile(path);
                        if (bitmap != null) {
                            bitmapBanner = BitmapFactory.decodeResource(App.instance.getResources(), R.drawable.ic_skin_banner);
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            int width1 = bitmapBanner.getWidth();
                            int height1 = bitmapBanner.getHeight();
                            if (width > width1) {
                                height1 = height1 * width / width1;
                            } else {
                                height1 = height1 * width1 / width;
                            }
                            // Layout depends only on the banner returned by scaleBitmap for the
                            // source width. The composite height is the source height plus that
                            // banner's height: a 720x1280 skin with a 200-pixel banner gives
                            // 720x1480.
                            bitmapBanner = ImageUtil.scaleBitmap(bitmapBanner, width);
                            bitmapTopic = Bitmap.createBitmap(width, height + bitmapBanner.getHeight(), bitmap.getConfig());
                            Canvas canvas = new Canvas(bitmapTopic);
                            // The banner is drawn at the top and the skin directly under it,
                            // starting at the banner's height, so the two never overlap.
                            canvas.drawBitmap(bitmapBanner, 0, 0, null);
                            canvas.drawBitmap(bitmap, 0, bitmapBanner.getHeight(), null);
                            canvas.save();
                            canvas.restore();
                            ImageUtil.saveBitmapToFile(bitmapTopic, shareSkinBannerFile);
                        } else {
                            // Unreadable image: share the original path
                            shareSkinBanner = path;
                        }
                    } catch (OutOfMemoryError e) {
                        // Large skins can exhaust memory during decoding or composition; the share
                        // then goes ahead with the original image.
                        e.printStackTrace();
                        shareSkinBanner = path;
                    }
                    finally
                    {
                        // All three bitmaps are recycled here, including the composite, which has
                        // already been written to disk by this point, so nothing later reads it.
                        if (null != bitmapTopic && !bitmapTopic.isRecycled()){
                            bitmapTopic.recycle();
                        }
                        if (null != bitmap && !bitmap.isRecycled()){
                            bitmap.recycle();
                        }
                        if (null != bitmapBanner && !bitmapBanner.isRecycled()){
                            bitmapBanner.recycle();
                        }
                    }
                }
            }
        }

        // This covers every branch that never assigned a banner name, so callers get their input
        // back instead of null whenever the input was non-null.
        if (TextUtils.isEmpty(shareSkinBanner)) {
            shareSkinBanner = path;
        }
        return shareSkinBanner;
    }

    /**
     * Shares the current skin with the app named by packageName. The theme_name value from
     * SimejiUtil.getMetaDataString selects both the cache file and the drawable.
     */
    public static void shareSkin(Context context, String packageName) {
        String skinThemeName = SimejiUtil.getMetaDataString(context, "theme_name");
        String targetPackageName = context.getPackageName();
        // The cache file is "<cache>/temp/<package>.<theme>.tmp", so each theme keeps one rendered
        // copy across shares.
        File file = new File(StorageUtils.getDiskCacheDir(context, "temp") + File.separator +
                targetPackageName + "." + skinThemeName + ".tmp");
        if (!file.isFile() || !file.exists()) {
            // getIdentifier returns 0 when no such drawable exists, which leaves no file.
            // createBannerImage then returns this missing path unchanged, and it is still shared.
            int skinShareIconId = context.getResources().getIdentifier("skin_" + skinThemeName + "_share", "drawable", targetPackageName);
            if (skinShareIconId > 0) {
                Drawable d = context.getResources().getDrawable(skinShareIconId);
                if (d != null) {
                    Bitmap bm = ImageUtil.drawableToBitmap(d);
                    if (bm != null) {
                        ImageUtil.saveBitmapToPath(bm, file.getAbsolutePath());
                    }
                }
            }
        }

        String path = createBannerImage(context, file.getAbsolutePath());
        ShareParams shareParams = new ShareParams();
        shareParams.setImage(path);
        // The package name and a millisecond timestamp go into the query, so each shared link
        // differs.
        shareParams.setLink("https://skins.example/page/h5/activity/share/page/index.php" +
            "?package=" + context.getPackageName() + "&t=" + System.currentTimeMillis());
    	// "type_link" is the only type the target handlers act on.
    	shareParams.setType("type_link");

        String shareText;
        // The target package picks the string template, and each template is then filled with two
        // fixed character arguments through String.format.
        if (packageName.equals("com.twitter.android")) {
            shareText = App.instance.getResources().
                    getString(R.string.gallery_share_change_download_skin_text_new2);
            shareText = String.format(shareText, "\uD83D\uDC49", "\uD83D\uDE00\uD83D\uDC95");
        } else {
            shareText = App.instance.getResources().
                    getString(R.string.gallery_share_change_download_skin_text_new);
            shareText = String.format(shareText, "\u2764\uFE0F", "\uD83D\uDE0D");
        }
        shareParams.setText(shareText);
        // No listener is passed, and the returned flag is ignored.
        ShareDispatcher.share(context, shareParams, packageName, null);
    }
}
