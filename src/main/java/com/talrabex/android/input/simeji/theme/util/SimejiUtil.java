/*
 * Static helpers for talking to the keyboard package and to the platform: building shareable file
 * URIs, launching and installing apps, reading the default and enabled input methods, reading
 * manifest metadata, and keeping a persistent user id. Several methods share one building block,
 * getMetaDataInt, which feeds getPackageType, isCompatible and needsKeyboardUpdate. The user id is
 * kept in a private preference and mirrored to external storage so both copies agree after the
 * first call.
 */
package com.talrabex.android.input.simeji.theme.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.talrabex.android.input.simeji.theme.App;
import com.welvetor.utils.StorageUtils;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimejiUtil {

    private static final AtomicInteger idCounter = new AtomicInteger(1);

    public static Uri getFileUri(File file) {
        Uri fileUri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                fileUri = FileProvider.getUriForFile(
                    App.instance.getApplicationContext(),
                    App.instance.getPackageName() + ".FileProvider",
                    file);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return fileUri;
    }

    /**
     * Appends length upper-case hex characters, each picked by random.nextInt(16) from hexDigits;
     * for example length 4 could give 3F0A.
     */
    private static String randomHex(Random random, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(hexDigits[random.nextInt(16)]);
        }
        return sb.toString();
    }

    /**
     * Creates DCIM/Camera under the external storage root along with any missing parents; the
     * mkdirs result is not inspected.
     */
    public static void createCameraDir() {
        File externalDir = Environment.getExternalStorageDirectory();
        if (null != externalDir) {
            File cameraDir = new File(externalDir, "DCIM/Camera");
            if (!cameraDir.exists()) {
                cameraDir.mkdirs();
            }
        }
    }

    public static void launchApp(Context context, Bundle extra, String packageName) {
        // Nothing happens when the package has no launch intent.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            // entry code depends on the package type
            int entry;
            // Package types 0, 1 and 2 map to entries 11, 12 and 13; any other type throws
            // IllegalArgumentException before the app is started.
            switch (getPackageType(context)) {
                case 0:
                    entry = 11;
                    break;
                case 1:
                    entry = 12;
                    break;
                case 2:
                    entry = 13;
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            launchIntent.putExtra("extra_entry", entry);
            // The caller's Bundle travels under the key bundle, the same key ThemeApplier uses in
            // its broadcast.
            launchIntent.putExtra("bundle", extra);
            context.startActivity(launchIntent);
        }
    }

    public static String getDefaultInputMethod(Context context) {
        String defaultIme = Settings.Secure.getString(
            context.getContentResolver(),
            Settings.Secure.DEFAULT_INPUT_METHOD);
        // The setting holds a component name of the form package/class; only the part before the
        // first slash is kept, e.g. com.example.ime/.Service becomes com.example.ime.
        return defaultIme.indexOf('/') == -1 ? defaultIme : defaultIme.substring(0, defaultIme.indexOf('/'));
    }

    /**
     * Asks the PackageManager to resolve an explicit intent for the named class inside the
     * keyboard package, returning true only when such an activity exists.
     */
    public static boolean isActivityAvailable(Context context, String activity) {
        Intent intent = new Intent();
        intent.setClassName("com.simejikeyboard", activity);
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * Upper-case only, matching the character class in isUuid so generated ids pass its check.
     */
    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                                             '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Produces the 8-4-4-4-12 hex layout that isUuid expects, using a new java.util.Random on each
     * call.
     */
    private static String randomUuid() {
        Random random = new Random();
        return randomHex(random, 8)
            + '-' + randomHex(random, 4)
            + '-' + randomHex(random, 4)
            + '-' + randomHex(random, 4)
            + '-' + randomHex(random, 12);
    }

    /**
     * Resolution order is the private preference, then the id from external storage, then a newly
     * generated one; after a miss the chosen id is written back to both places, so later calls
     * stop at the first step. synchronized keeps two threads from generating different ids at
     * once.
     */
    public static synchronized String getUserId(Context context) {
        String id;
        SharedPreferences preference = context.getSharedPreferences("simeji_multi_preference", 0);
        id = preference.getString("key_simeji_user_id", null);
        // A stored value in lower case or any other format fails isUuid and is replaced.
        if (TextUtils.isEmpty(id) || !isUuid(id)) {
            //trying to read id from external
            String externalId = StorageUtils.readUser(context);
            if (TextUtils.isEmpty(externalId) || !isUuid(externalId)) {
                //generate a random uuid
                id = randomUuid();
            } else {
                id = externalId;
            }
            SharedPreferences.Editor editor = preference.edit();
            editor.putString("key_simeji_user_id", id);
            // commit() writes synchronously, so the id is on disk before it is mirrored and
            // returned.
            editor.commit();
            StorageUtils.saveUser(context, id);
        }
        return id == null ? "" : id;
    }

    private static boolean isUuid(String id) {
        // Anchored match of upper-case hex groups of 8, 4, 4, 4 and 12 characters; lower-case
        // letters fail.
        Pattern p = Pattern.compile("^[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}$");
        Matcher m = p.matcher(id);
        return m.matches();
    }

    /**
     * Returns 0 when the package lookup fails, the metadata bundle is absent or the key is
     * missing; Bundle.getInt also yields 0 for a value of another type.
     */
    public static int getMetaDataInt(Context context, String key) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getApplicationInfo().packageName;
        int value = 0;
        try {
            Bundle metaData = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                value = metaData.getInt(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Same lookup as getMetaDataInt, returning null for any missing piece.
     */
    public static String getMetaDataString(Context context, String key) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getApplicationInfo().packageName;
        String value = null;
        try {
            Bundle metaData = packageManager.getApplicationInfo(packageName,
                PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                value = metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static int getPackageType(Context context) {
        // Reads key_package_type from the manifest metadata, so an absent entry gives type 0.
        return getMetaDataInt(context, "key_package_type");
    }

    // version code of the given package, -1 if it is not installed
    public static int getVersionCode(Context context, String packageName) {
        // Any lookup failure, including a package that is not installed, falls through to -1.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (pInfo != null) {
                return pInfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which is caught
            // and turned into false.
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (pkgInfo != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true once the installer view intent is started, not when installation finishes;
     * returns false for a null context or a path with no file.
     */
    public static boolean installApk(final Context context, final String apkPath) {
        if (context == null) {
            return false;
        }

        final File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getFileUri(apkFile), "application/vnd.android.package-archive");
        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI that getFileUri
        // produces on N and later.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        return true;
    }

    /**
     * Walks every installed package and stops at the first one that declares pre_install metadata
     * as true or is the keyboard package itself.
     */
    public static boolean hasPreInstalledPackage(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);

        boolean hasSimejiPackage = false;
        for (PackageInfo info : packages) {
            boolean isPreInstallApp = false;
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(
                    info.packageName,
                    PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            if (applicationInfo.metaData != null) {
                isPreInstallApp = applicationInfo.metaData.getBoolean("pre_install", false);
            }
            if (isPreInstallApp || info.packageName.equals("com.simejikeyboard")) {
                hasSimejiPackage = true;
                break;
            }
        }
        return hasSimejiPackage;
    }

    public static boolean isDefaultInputMethod(Context context, String packageName) {
        // Compares package names only, because getDefaultInputMethod has already dropped the class
        // part.
        return TextUtils.equals(getDefaultInputMethod(context), packageName);
    }

    /**
     * Matches on the package of each enabled input method, so any input service from that package
     * counts.
     */
    public static boolean isInputMethodEnabled(Context context, String packageName) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> list = imm.getEnabledInputMethodList();
        for (InputMethodInfo info : list) {
            if (packageName.equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the installed keyboard fails isCompatible or is below the higher of two minimums;
     * for example metadata 100, stored 120 and installed 110 gives true. A missing keyboard
     * package ends in the catch and returns false.
     */
    public static boolean needsKeyboardUpdate(Context context) {
        int installedKeyboardVersion;
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo info = pm.getPackageInfo("com.simejikeyboard", 0);
            installedKeyboardVersion = info.versionCode;

            if (!isCompatible(context, installedKeyboardVersion)) {
                return true;
            }

            // Math.max lets the stored preference raise the manifest min_support_version but never
            // lower it.
            int minKeyboardVersion = Math.max(SimejiUtil.getMetaDataInt(
                context, "min_support_version"), PreferenceUtil
                .getInt(context, "key_support_keyboard_min_version", 0));

            if (installedKeyboardVersion < minKeyboardVersion) {
                return true;
            }


        } catch (PackageManager.NameNotFoundException e) {
            // does not happen if simeji is installed.
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isCompatible(Context context, int keyboardVersion) {
        int packageType = SimejiUtil.getMetaDataInt(context, "key_package_type");
        // When the context's package equals App.instance's, no version check happens at all.
        if (context.getPackageName().equals(App.instance.getPackageName())) {
            return true;
        }
        // Package types 1 and 2 need version 88 or above; every other type passes regardless of
        // version.
        if (packageType == 1 && keyboardVersion < 88) {
            return false;
        }
        if (packageType == 2 && keyboardVersion < 88) {
            return false;
        }
        return true;
    }

    public static boolean isSystemApp(PackageInfo pInfo) {
        // True when either FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP is set, so updated system apps
        // also count.
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }

}
