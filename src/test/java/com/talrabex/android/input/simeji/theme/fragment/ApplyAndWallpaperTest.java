/*
 * Robolectric tests for applying the sticker pack to the keyboard and for saving a wallpaper. They
 * cover the preview button's apply broadcast and the handling of the keyboard's reply, the prompts
 * shown when the keyboard is not the default, too old or missing, and the storage-permission and
 * media-store path for the wallpaper. setUp installs a store, sets the minimum supported keyboard
 * version to 95 and grants storage writes. Each test then installs a keyboard with a chosen
 * version and default flag before starting MainActivity. Two ContentProvider classes, registered
 * under the "media" authority, answer the wallpaper inserts.
 */
package com.talrabex.android.input.simeji.theme.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.Button;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;
import com.talrabex.android.input.simeji.theme.AppHost;
import com.talrabex.android.input.simeji.theme.template.ApplyingDialog;
import com.talrabex.android.input.simeji.theme.template.InstallPopupDialog;
import com.talrabex.android.input.simeji.theme.template.MainActivity;
import com.talrabex.android.input.simeji.theme.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplyAndWallpaperTest {
    /**
     * The same action goes out to the keyboard and comes back as the reply to this app; only the
     * package the intent is set to differs.
     */
    private static final String APPLY_ACTION = "com.talrabex.android.input.simeji.grobal.action.apply_theme";

    private MainActivity activity;

    @Rule
    public final AppHost.Session session = new AppHost.Session();

    @Before
    public void setUp() throws Exception {
        AppHost.installStore();
        // With 95 as the minimum, version 90 falls below it and version 100 is supported.
        PreferenceUtil.putInt(AppHost.context(), "key_support_keyboard_min_version", 95);
        // Granted by default; the wallpaper test denies it again to reach the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void startMain(int keyboardVersion, boolean isDefault) {
        AppHost.installKeyboard(keyboardVersion, isDefault);
        activity = AppHost.startToMain().get();
    }

    private void tapPreview() throws Exception {
        // Resets the static last click time so that each tap in a test, including a second tap in
        // the same test, gets through the throttle.
        AppHost.setStatic(com.talrabex.android.input.simeji.theme.widget.ClickThrottle.class, "lastClickTime", 0L);
        activity.findViewById(R.id.gallery_list_preview_btn).performClick();
        // Lets the work posted by the click run.
        AppHost.idleFor(10);
    }

    @Test
    public void applyReachesTheKeyboardAndShowsItsReply() throws Exception {
        startMain(100, true);
        tapPreview();

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The newest broadcast is the apply request: it is addressed to the keyboard package, and
        // its bundle names this app as the sticker package.
        Intent apply = sent.get(sent.size() - 1);
        assertEquals(APPLY_ACTION, apply.getAction());
        assertEquals(AppHost.KEYBOARD, apply.getPackage());
        assertEquals(activity.getPackageName(), apply.getBundleExtra("bundle").getString("sticker_extpackage"));
        Dialog applying = ShadowDialog.getLatestDialog();
        assertTrue(applying instanceof ApplyingDialog && applying.isShowing());

        // the keyboard's reply with a result text
        activity.sendBroadcast(new Intent(APPLY_ACTION).setPackage(activity.getPackageName()).putExtra("result", "Applied to the keyboard"));
        // A reply with a "result" extra shows that text as a toast and closes the applying dialog.
        AppHost.idleFor(10);
        assertEquals("Applied to the keyboard", ShadowToast.getTextOfLatestToast());
        assertFalse(applying.isShowing());
    }

    @Test
    public void replyWithoutResultShowsTheAppliedPackage() throws Exception {
        startMain(100, true);
        tapPreview();
        Dialog applying = ShadowDialog.getLatestDialog();
        // The dialog is closed first, to show that a reply without a result opens it again with
        // applied_text filled in with the app name.
        applying.dismiss();

        activity.sendBroadcast(new Intent(APPLY_ACTION).setPackage(activity.getPackageName()));
        AppHost.idleFor(10);
        // Closed above, the dialog is showing again only because the reply reopened it.
        assertTrue(applying.isShowing());
        assertEquals(activity.getString(R.string.applied_text, activity.getString(R.string.app_name)),
                ((TextView) applying.findViewById(R.id.applying_text)).getText().toString());
    }

    @Test
    public void keyboardNotTheDefaultGetsTheBroadcastAndTheSwitchPrompt() throws Exception {
        AppHost.installKeyboard(100, false);
        // Registering a MAIN/LAUNCHER activity for the keyboard gives "Active Now" an activity to
        // start.
        ComponentName launcher = new ComponentName(AppHost.KEYBOARD, AppHost.KEYBOARD + ".Launcher");
        shadowOf(AppHost.context().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(AppHost.context().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        activity = AppHost.startToMain().get();
        tapPreview();

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(AppHost.KEYBOARD, sent.get(sent.size() - 1).getPackage());
        Button action = prompt().findViewById(R.id.action_install);
        assertEquals("Active Now", action.getText().toString());
        action.performClick();
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(launcher, launch.getComponent());
        // The launch carries entry 12 and a bundle naming this app, and the prompt closes after
        // the tap.
        assertEquals(12, launch.getIntExtra("extra_entry", 0));
        assertEquals(activity.getPackageName(), launch.getBundleExtra("bundle").getString("sticker_extpackage"));
        assertFalse(prompt().isShowing());
    }

    @Test
    public void oldKeyboardGetsTheUpdatePromptAndMissingKeyboardTheDownloadPrompt() throws Exception {
        // Version 90 is below the minimum of 95, so the prompt offers an update that opens a
        // market URI.
        startMain(90, true);
        tapPreview();
        Button action = prompt().findViewById(R.id.action_install);
        assertEquals("Update Now", action.getText().toString());
        action.performClick();
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        // With the keyboard removed, the same tap offers a download instead.
        shadowOf(AppHost.context().getPackageManager()).deletePackage(AppHost.KEYBOARD);
        tapPreview();
        assertEquals("Download", ((Button) prompt().findViewById(R.id.action_install)).getText().toString());
        // Tapping the no button closes the prompt.
        prompt().findViewById(R.id.action_no).performClick();
        assertFalse(prompt().isShowing());
    }

    @Test
    public void wallpaperAsksForStorageAndIsHandedToTheSetAsScreen() throws Exception {
        // Registers the provider under the "media" authority, so the wallpaper's media-store
        // insert reaches it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        startMain(100, true);
        // Denied, so the tap asks for the permission; the test then delivers the result for
        // request code 100 directly.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.gallery_list_set_wallpapers).performClick();
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // A denial only shows a toast and starts nothing.
        activity.onRequestPermissionsResult(100, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_external_storage_denied), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once granted, the image is saved and handed on with ACTION_ATTACH_DATA for the URI the
        // provider returned.
        activity.onRequestPermissionsResult(100, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent setAs = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // The same URI that MediaStoreStandIn.insert returns.
        assertEquals("content://media/external/images/media/1", setAs.getData().toString());
        assertTrue(MediaStoreStandIn.written.length() > 0);
    }

    @Test
    public void wallpaperThatTheMediaStoreRefusesIsReportedAndNotHandedOn() throws Exception {
        // This provider's insert returns null, so saving fails with a toast and no activity is
        // started.
        Robolectric.setupContentProvider(FullMediaStore.class, "media");
        startMain(100, true);
        activity.findViewById(R.id.gallery_list_set_wallpapers).performClick();
        assertEquals(activity.getString(R.string.wallpaper_save_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /**
     * Fails here with a clear message when no dialog has been shown, before the cast.
     */
    private static InstallPopupDialog prompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return (InstallPopupDialog) dialog;
    }

    /** A media store that takes no more images. */
    public static class FullMediaStore extends MediaStoreStandIn {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
    }

    /** The device's media store, which is the host's: keeps each inserted image in a file. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Static, so the test can read the file through the class; it points at the file from the
         * latest openFile.
         */
        static File written;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert returns the same single image URI.
            return Uri.parse("content://media/external/images/media/1");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                // Each open creates a new temp file, and the saved bytes land in it.
                written = File.createTempFile("media", ".jpg");
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            return ParcelFileDescriptor.open(written, ParcelFileDescriptor.MODE_READ_WRITE);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Reports one updated row for every update call.
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
