/*
 * Decides from the installed packages which keyboard package to target and what to do with it,
 * then carries that out. scanInstalledPackages collects candidates, namely packages whose
 * pre_install metadata is true plus the keyboard package, and picks an ApplyAction and
 * targetPackage from the default input method, system-app flags and a guide activity. apply later
 * reads those statics to send a package-scoped broadcast and notify the ApplyCallback. The scan
 * must run before apply, and setCallback before any action that notifies.
 */
package com.talrabex.android.input.simeji.theme.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ThemeApplier {

    /**
     * Static state written by scanInstalledPackages and read by apply, shared by all callers in
     * the process.
     */
    private static Set<PackageInfo> simejiPackages;
    private static List<PackageInfo> installedPackages;
    private static String targetPackage;
    private static ApplyCallback callback;
    private static ApplyAction applyAction;

    public enum ApplyAction {
        APPLY_THEME,
        OPEN_FACEMOJI_APP,
        OPEN_LITE_APP,
        GOTO_GOOGLE_PLAY,
    }

    public static String getTargetPackage() {
        // Falls back to the keyboard package before any scan or when no target was chosen.
        return TextUtils.isEmpty(targetPackage)?"com.simejikeyboard":targetPackage;
    }

    public static void scanInstalledPackages(Context context) {
        // Rebuilt on every scan, so a repeat call drops packages that have since been removed.
        simejiPackages = new HashSet<PackageInfo>();

        final PackageManager packageManager = context.getPackageManager();
        installedPackages = packageManager.getInstalledPackages(0);

        for (PackageInfo info : installedPackages) {
            boolean isPreInstallApp = false;
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(
                    info.packageName,
                    PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            // A package whose info cannot be read simply counts as not pre-installed.
            if (applicationInfo != null
                && applicationInfo.metaData != null) {
                isPreInstallApp = applicationInfo.metaData.getBoolean("pre_install", false);
            }

            // Check packages whether are pre install app.
            // The keyboard package itself is treated as pre-installed as well.
            if (isPreInstallApp || TextUtils.equals(info.packageName, "com.simejikeyboard")) {
                simejiPackages.add(info);
            }
        }

        // With no candidate and no guide activity in the keyboard package, the action is to go to
        // the store.
        if (simejiPackages.size() == 0
            && !SimejiUtil.isActivityAvailable(context, "com.baidu.simeji.settings.guide.GuidingForUserActivity")) {
            applyAction = ApplyAction.GOTO_GOOGLE_PLAY;
            targetPackage = "com.simejikeyboard";
            return;
        }

        // current default input method
        String defaultIme = SimejiUtil.getDefaultInputMethod(context);
        // A candidate that is the current default input method gets the theme applied directly.
        for (PackageInfo info : simejiPackages) {
            if (TextUtils.equals(info.packageName, defaultIme)) {
                applyAction = ApplyAction.APPLY_THEME;
                targetPackage = defaultIme;
                return;
            }
        }

        // Also applies directly when the guide activity exists and the keyboard package is the
        // default input method.
        if (SimejiUtil.isActivityAvailable(context, "com.baidu.simeji.settings.guide.GuidingForUserActivity")
            && TextUtils.equals("com.simejikeyboard", defaultIme)) {
            applyAction = ApplyAction.APPLY_THEME;
            targetPackage = defaultIme;
            return;
        }

        boolean hasSimejiIme;
        boolean hasSystemIme = false;

        // The first system-app candidate becomes the target; because the loop breaks on true,
        // hasSystemIme ends true only if such a candidate exists.
        for (PackageInfo info : simejiPackages) {
            hasSystemIme = SimejiUtil.isSystemApp(info);
            if (hasSystemIme) {
                targetPackage = info.packageName;
                break;
            }
        }

        // The guide activity alone makes the keyboard package the target, even over a system
        // candidate found above.
        hasSimejiIme = SimejiUtil.isActivityAvailable(context, "com.baidu.simeji.settings.guide.GuidingForUserActivity");
        if (hasSimejiIme) {
            targetPackage = "com.simejikeyboard";
        }

        // hasSimejiIme is overwritten per candidate until the keyboard package is met, so for a
        // non-empty set it ends true only if that package is in it; an empty set keeps the value
        // from the guide check.
        for (PackageInfo info : simejiPackages) {
            hasSimejiIme = TextUtils.equals(info.packageName, "com.simejikeyboard");
            if (hasSimejiIme) {
                targetPackage = hasSystemIme?targetPackage:info.packageName;
                break;
            }
        }

        // Example: a system candidate gives OPEN_LITE_APP, the keyboard package gives
        // OPEN_FACEMOJI_APP, and otherwise the first element in HashSet iteration order becomes
        // the target with OPEN_LITE_APP.
        if (hasSystemIme) { // system default simeji
            applyAction = ApplyAction.OPEN_LITE_APP;
        } else if (hasSimejiIme) { // simeji custom simeji
            applyAction = ApplyAction.OPEN_FACEMOJI_APP;
        } else { // thirdparty
            PackageInfo info = (PackageInfo) simejiPackages.toArray()[0];
            applyAction = ApplyAction.OPEN_LITE_APP;
            targetPackage = info.packageName;
        }

    }

    public static void apply(Context context, Bundle extra) {

        // APPLY_THEME broadcasts then calls onApply; both open actions broadcast then report
        // message type 2; GOTO_GOOGLE_PLAY and any other value only report type 1.
        switch (applyAction) {
            case APPLY_THEME:
                sendApplyBroadcast(context, extra, true);
                break;
            case OPEN_FACEMOJI_APP:
            case OPEN_LITE_APP:
                sendApplyBroadcast(context, extra, false);
                notifyFacemojiApp();
                break;
            case GOTO_GOOGLE_PLAY:
            default:
                notifyLiteApp();
                break;
        }

    }

    private static void sendApplyBroadcast(
        Context context,
        Bundle extra,
        boolean notifyApply
    ) {
        // Scoped to targetPackage, so only that package receives the apply request along with the
        // caller's Bundle under bundle.
        Intent intent = new Intent("com.talrabex.android.input.simeji.grobal.action.apply_theme");
        intent.putExtra("bundle", extra);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(targetPackage);
        context.sendBroadcast(intent);
        if (notifyApply) {
            // Only APPLY_THEME passes true here, telling the callback that the apply has started.
            callback.onApply();
        }
    }

    public static void setCallback(ApplyCallback cb) {
        callback = cb;
    }

    private static void notifyLiteApp() {
        // Message type 1 with the current target, reached only from GOTO_GOOGLE_PLAY or the
        // default branch.
        callback.onOpenApp(1, targetPackage);
    }

    private static void notifyFacemojiApp() {
        // Message type 2, sent after the broadcast for both OPEN_FACEMOJI_APP and OPEN_LITE_APP.
        callback.onOpenApp(2, targetPackage);
    }
}
