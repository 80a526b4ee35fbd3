package com.talrabex.android.input.simeji.theme;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.net.Uri;
import android.view.View;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.facebook.ads.StubAds;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;
import com.talrabex.android.input.simeji.theme.ads.AdManager;
import com.talrabex.android.input.simeji.theme.template.DownloadManager;
import com.talrabex.android.input.simeji.theme.template.MainActivity;
import com.talrabex.android.input.simeji.theme.template.ThemeBroadcastReceiver;
import com.talrabex.android.input.simeji.theme.util.statistic.StatisticManager;
import com.talrabex.android.input.simeji.theme.widget.ClickThrottle;
import com.talmetec.sdk.core.stat.ActionUploader;
import com.welvetor.utils.PriorityExecutor;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

/**
 * The host's part for tests and the start command: the stub server that the app's https URLs
 * reach, the device state that the keyboard implies, and the main looper's clock.
 */
public final class AppHost {
    /**
     * Package name used both for the installed package and for the input method ids.
     */
    public static final String KEYBOARD = "com.simejikeyboard";

    private static StubServer stub;

    private AppHost() {
    }

    /**
     * The stub server, started once; also clears the app's static state that a test before this
     * one left (Robolectric gives each test a new application, not new classes).
     */
    public static synchronized StubServer stub() throws Exception {
        // The server starts once per JVM; every call still resets the statics below.
        if (stub == null) {
            stub = new StubServer();
            StubServer.routeHttpsHere();
        }
        // Set on every call, which also undoes serversDown.
        System.setProperty("stub.port", String.valueOf(stub.getPort()));
        // Fields are found by name; renaming one of them makes this throw NoSuchFieldException.
        setStatic(ClickThrottle.class, "lastClickTime", 0L);
        setStatic(DownloadManager.class, "instance", null);
        setStatic(AdManager.class, "loaders", null);
        setStatic(StatisticManager.class, "batch", null);
        setStatic(ActionUploader.class, "sending", false);
        ((AtomicInteger) getStatic(StatisticManager.class, "depth")).set(0);
        ThemeBroadcastReceiver.clearListener();
        // Ads default to no fill; a test that wants an ad sets it after this call.
        StubAds.setNoFill();
        return stub;
    }

    /** Each test's host: the stub server before the test, its settled background work after it. */
    public static class Session extends ExternalResource {
        @Override
        protected void before() throws Throwable {
            stub();
        }

        @Override
        protected void after() {
            // after() cannot throw checked exceptions, so a failure is wrapped.
            try {
                settle();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Lets the app's background tasks end and runs what they posted to the main thread, so that
     * none of it reaches the next test's application.
     */
    public static void settle() throws Exception {
        // The pool is read from PriorityExecutor's private executor field.
        final ThreadPoolExecutor executor = (ThreadPoolExecutor) getField(PriorityExecutor.getInstance(), "executor");
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Idle means no running task and an empty queue.
                return executor.getActiveCount() == 0 && executor.getQueue().isEmpty();
            }
        }, 20000);
        // A short real sleep lets a task that just ended post its result before the last looper
        // run.
        Thread.sleep(50);
        idleFor(10);
    }

    /** Sends the app's requests to a port where nothing listens, as when the servers are down. */
    public static void serversDown() {
        // The next request to stub.port finds no listener and fails to connect; stub() sets the
        // real port back.
        System.setProperty("stub.port", "9");
    }

    public static Object getStatic(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    public static Object getField(Object owner, String name) throws Exception {
        // Looks in the runtime class of owner, so a field declared in a superclass is not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Launches the app and lets the splash run out, onto the main screen. */
    public static ActivityController<MainActivity> startToMain() {
        // setup runs create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A 100 ms margin past the splash time so the switch to the next fragment has run.
        idleFor(splashTime() + 100);
        return controller;
    }

    /** Whether the view was given the image at that URL to show. */
    public static boolean showsImage(View view, String url) {
        // Compares the image request, not the controller object.
        DraweeController expected = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(url)).build();
        DraweeController controller = ((SimpleDraweeView) view).getController();
        return controller != null && controller.isSameImageRequest(expected);
    }

    public static long splashTime() {
        // splash_time must hold a decimal number of milliseconds, or this throws
        // NumberFormatException.
        return Long.parseLong(context().getString(R.string.splash_time));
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
        // Enabled in every case; only the default setting depends on isDefault.
        InputMethodInfo ime = new InputMethodInfo(KEYBOARD, KEYBOARD + ".Ime", "Keyboard", null);
        InputMethodManager imm = (InputMethodManager) context().getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(ime));
        // When not the default, the stock Latin IME is set as the default instead.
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
        // Advances the looper's clock and runs the tasks due in that span; background threads are
        // not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, waiting for background threads meanwhile. */
    public static void idleUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        // Measured in real time, not on the looper's clock.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Runs everything due now without advancing the clock.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a condition met at the deadline still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMillis + " ms");
            }
            // Gives background threads real time to finish.
            Thread.sleep(20);
        }
    }
}
