package com.talrabex.android.input.simeji.theme.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;
import com.talrabex.android.input.simeji.theme.AppHost;
import com.talrabex.android.input.simeji.theme.components.ShareHelper;
import com.talrabex.android.input.simeji.theme.share.target.ShareParams;
import com.talrabex.android.input.simeji.theme.template.MainActivity;
import com.talrabex.android.input.simeji.theme.template.ShareDialog;
import com.talrabex.android.input.simeji.theme.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    /**
     * The Robolectric application, set before each test and used both as context and to read
     * started activities.
     */
    private Application app;

    @Rule
    public final AppHost.Session session = new AppHost.Session();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    private static void installShareTarget(String pkg) throws Exception {
        ComponentName target = new ComponentName(pkg, pkg + ".Share");
        shadowOf(AppHost.context().getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(AppHost.context().getPackageManager()).addIntentFilterForActivity(target, filter);
    }

    @Test
    public void shareButtonSendsTheImageAndTextToTheChosenApp() throws Exception {
        installShareTarget("com.whatsapp");
        AppHost.installKeyboard(100, true);
        MainActivity activity = AppHost.startToMain().get();
        // Tapping the main screen's share button opens a ShareDialog, and WhatsApp's button shows
        // because its target was registered above.
        activity.findViewById(R.id.share).performClick();
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        View whatsapp = dialog.findViewById(R.id.share_whatsapp);
        assertEquals(View.VISIBLE, whatsapp.getVisibility());
        whatsapp.performClick();

        // The send is read from the application shadow, where the started intent is recorded.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        // a sticker pack shares a fixed text with its store link
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + activity.getPackageName() + "&reffer=sharesticker"));
        // The image is sent as a content URI under the app's FileProvider. Decoding it and
        // comparing its width with the apk_banner_preview drawable ties the sent picture to that
        // resource.
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getPackageName() + ".FileProvider", stream.getAuthority());
        InputStream in = app.getContentResolver().openInputStream(stream);
        Bitmap image = BitmapFactory.decodeStream(in);
        in.close();
        assertEquals(BitmapFactory.decodeResource(app.getResources(), R.drawable.apk_banner_preview).getWidth(), image.getWidth());
    }

    @Test
    public void missingTargetShowsAToast() {
        // No target is registered for com.facebook.katana, so a toast names the missing app and no
        // activity starts.
        ShareHelper.shareToApp(app, "com.facebook.katana");
        assertEquals("Facebook is not installed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void atMostFourTargetsShowAndTheSystemIconTellsIfAnyDid() throws Exception {
        // Inflated with no parent and bound before any target exists; the system share icon then
        // uses share_sha.
        View none = LayoutInflater.from(app).inflate(R.layout.dialog_sticker_share_popup, null);
        ShareHelper.bindShareButtons(none, null);
        assertEquals(R.drawable.share_sha, shadowOf(((ImageView) none.findViewById(R.id.share_sys)).getDrawable()).getCreatedFromResId());

        // Five targets are registered, but only Facebook, Messenger, Twitter and WhatsApp show.
        // Snapchat stays GONE, and the system icon switches to share_system once any target has
        // shown.
        for (String pkg : new String[]{"com.facebook.katana", "com.facebook.orca", "com.twitter.android", "com.whatsapp", "com.snapchat.android"}) {
            installShareTarget(pkg);
        }
        View view = LayoutInflater.from(app).inflate(R.layout.dialog_sticker_share_popup, null);
        ShareHelper.bindShareButtons(view, null);
        for (int id : new int[]{R.id.share_fb, R.id.share_messenger, R.id.share_twitter, R.id.share_whatsapp}) {
            assertEquals(View.VISIBLE, view.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, view.findViewById(R.id.share_snapchat).getVisibility());
        assertEquals(R.drawable.share_system, shadowOf(((ImageView) view.findViewById(R.id.share_sys)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareTextFillsTheFirstPlaceholderAndAddsEmojiAndShortLink() {
        // Without the XXX placeholder there is nothing to fill, and the result is null.
        assertNull(ShareHelper.buildShareText(app, "no placeholder", "App", "x"));
        // Only the first XXX is replaced. A null context adds no link, and a null emoji adds
        // nothing.
        assertEquals("Get App and XXX", ShareHelper.buildShareText(null, "Get XXX and XXX", "App", null));
        PreferenceUtil.putString(app, "key_share_shorten_url", "https://short.example/s/7");
        assertEquals("Get App! :) https://short.example/s/7", ShareHelper.buildShareText(app, "Get XXX!", "App", ":)"));
        // The same call with a null context drops the link even though one is stored.
        assertEquals("Get App! :)", ShareHelper.buildShareText(null, "Get XXX!", "App", ":)"));
    }

    @Test
    public void dispatcherBuildsEachTargetsIntent() throws Exception {
        // A blank 10x10 PNG serves as the shared image for every target.
        File image = pngFile("shared.png", 10, 10);
        String[][] expected = {
                {"com.facebook.katana", "text/plain"},
                {"com.twitter.android", "text/plain"},
                {"com.facebook.orca", "text/plain"},
                {"com.whatsapp", "image/png"},
                {"org.example.chat", "image/*"}};
        for (String[] target : expected) {
            ShareDispatcher.share(app, params(image), target[0], null);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(target[0], intent.getPackage());
            assertEquals(target[1], intent.getType());
            assertEquals("Look https://skins.example/x", intent.getStringExtra(Intent.EXTRA_TEXT));
        }
        // PACKAGE_MORE is not a package: it wraps an intent that has no package in the system
        // chooser.
        ShareDispatcher.share(app, params(image), "PACKAGE_MORE", null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }

    @Test
    public void bannerIsStackedOnTheSkinImageOrThePathIsKept() throws Exception {
        // A 128x40 skin image; the banner is written next to it as skin_banner.png.
        File skin = pngFile("skin.png", 128, 40);
        String banner = SkinShare.createBannerImage(app, skin.getAbsolutePath());
        assertEquals(new File(skin.getParent(), "skin_banner.png").getAbsolutePath(), banner);
        Bitmap stacked = BitmapFactory.decodeFile(banner);
        Bitmap art = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_skin_banner);
        assertEquals(128, stacked.getWidth());
        // The ic_skin_banner art is scaled to the skin's width and stacked with it. For example,
        // art 256 wide and 64 high scales to 64*128/256 = 32, giving 128x72.
        assertEquals(40 + art.getHeight() * 128 / art.getWidth(), stacked.getHeight());

        // An empty path returns empty. A missing file, or one that does not decode as an image,
        // returns its own path unchanged and no banner is made.
        assertEquals("", SkinShare.createBannerImage(app, ""));
        String missing = new File(skin.getParent(), "missing.png").getAbsolutePath();
        assertEquals(missing, SkinShare.createBannerImage(app, missing));
        File notAnImage = new File(skin.getParent(), "text.png");
        FileOutputStream out = new FileOutputStream(notAnImage);
        out.write("not an image".getBytes("UTF-8"));
        out.close();
        assertEquals(notAnImage.getAbsolutePath(), SkinShare.createBannerImage(app, notAnImage.getAbsolutePath()));
    }

    private static ShareParams params(File image) {
        ShareParams params = new ShareParams();
        params.setImage(image.getAbsolutePath());
        params.setText("Look");
        params.setLink("https://skins.example/x");
        params.setType("type_link");
        return params;
    }

    /**
     * Writes a blank ARGB_8888 bitmap of the given size as a PNG in the cache directory,
     * overwriting any file with that name.
     */
    private File pngFile(String name, int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
