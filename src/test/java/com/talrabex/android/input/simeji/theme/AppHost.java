package com.talrabex.android.input.simeji.theme;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The host's part for tests and the start command: the stub server that the app's https URLs
 * reach, the device state that the keyboard implies, and the main looper's clock.
 */
public final class AppHost {
    public static final String KEYBOARD = "com.simejikeyboard";

    private static StubServer stub;

    private AppHost() {
    }

    public static synchronized StubServer stub() throws Exception {
        if (stub == null) {
            stub = new StubServer();
            StubServer.routeHttpsHere();
        }
        return stub;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs the keyboard with that version code, enabled and, if asked, the default. */
    public static void installKeyboard(int versionCode, boolean isDefault) {
        PackageInfo info = new PackageInfo();
        info.packageName = KEYBOARD;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = KEYBOARD;
        info.applicationInfo.name = "Keyboard";
        shadowOf(context().getPackageManager()).installPackage(info);
        InputMethodInfo ime = new InputMethodInfo(KEYBOARD, KEYBOARD + ".Ime", "Keyboard", null);
        InputMethodManager imm = (InputMethodManager) context().getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(ime));
        setDefaultInputMethod(isDefault ? KEYBOARD + "/.Ime" : "com.android.inputmethod.latin/.LatinIME");
    }

    public static void setDefaultInputMethod(String component) {
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, component);
    }

    /** A store app that opens market:// pages, as a device has. */
    public static void installStore() {
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter("android.intent.action.VIEW");
        filter.addCategory("android.intent.category.DEFAULT");
        filter.addDataScheme("market");
        try {
            shadowOf(context().getPackageManager()).addIntentFilterForActivity(store, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for that much of its clock. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, waiting for background threads meanwhile. */
    public static void idleUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMillis + " ms");
            }
            Thread.sleep(20);
        }
    }
}
