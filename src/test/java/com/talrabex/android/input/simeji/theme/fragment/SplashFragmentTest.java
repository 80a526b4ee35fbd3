/*
 * Drives the app's start screen under Robolectric against the stub server that AppHost.stub()
 * exposes, checking its texts, the timed fill of its progress bar, the switch to ThemeMainFragment
 * and the background fetches the start triggers. Each test runs inside the AppHost.Session rule.
 * Most tests first call AppHost.installKeyboard(100, true); the one that calls
 * AppHost.installStore instead sees the splash open a store page and finish. Time is advanced with
 * AppHost.idleFor in steps of a tenth of AppHost.splashTime(), and network results are awaited
 * with AppHost.idleUntil polling a condition. Requests are checked in the stub's log, whose
 * entries read "GET " followed by the URL with "https:/" removed.
 */
package com.talrabex.android.input.simeji.theme.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;
import com.talrabex.android.input.simeji.theme.AppHost;
import com.talrabex.android.input.simeji.theme.data.loader.KeyboardVersionChecker;
import com.talrabex.android.input.simeji.theme.data.loader.PagedJsonLoader;
import com.talrabex.android.input.simeji.theme.data.source.ShareUrlShortener;
import com.talrabex.android.input.simeji.theme.template.MainActivity;
import com.talrabex.android.input.simeji.theme.util.PreferenceUtil;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SplashFragmentTest {

    /**
     * Declared as a JUnit rule, so AppHost.Session runs around each test below.
     */
    @Rule
    public final AppHost.Session session = new AppHost.Session();

    @Test
    public void splashShowsItsTextsFillsTheBarAndSwitchesToTheMainScreen() throws Exception {
        AppHost.installKeyboard(100, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.splash_desc_text_sticker), ((TextView) activity.findViewById(R.id.desc_text)).getText().toString());
        assertEquals(activity.getString(R.string.splash_bottom_text), ((TextView) activity.findViewById(R.id.bottom_text)).getText().toString());

        ProgressBar bar = (ProgressBar) activity.findViewById(R.id.progressBar);
        // A tenth of the splash time. The bar starts at 10 and gains 10 per step, so it reads 20
        // after one step and 90 after eight.
        long step = AppHost.splashTime() / 10;
        assertEquals(10, bar.getProgress());
        AppHost.idleFor(step);
        assertEquals(20, bar.getProgress());
        AppHost.idleFor(step * 7);
        assertEquals(90, bar.getProgress());
        // At 90 the splash is two steps short of its end and is still the content fragment.
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof SplashFragment);

        // Two more steps finish the splash time, and the extra 10 is slack for the replacement
        // with ThemeMainFragment to run.
        AppHost.idleFor(step * 2 + 10);
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof ThemeMainFragment);
    }

    @Test
    public void splashLeftAndReturnedToRunsItsTimeAgainFromTheReturn() throws Exception {
        AppHost.installKeyboard(100, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        long step = AppHost.splashTime() / 10;
        // Half a step passes before the activity leaves the foreground, so the run is interrupted
        // part-way.
        AppHost.idleFor(step / 2);
        controller.pause().stop();
        // While stopped, even a full splash time does not move on to the main screen.
        AppHost.idleFor(AppHost.splashTime());
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof SplashFragment);

        controller.start().resume();
        ProgressBar bar = (ProgressBar) activity.findViewById(R.id.progressBar);
        // Progress is counted again from the resume: one step later the bar reads 20, as it does
        // one step into a fresh start.
        AppHost.idleFor(step);
        assertEquals(20, bar.getProgress());
        // Nine steps after the resume the splash still shows, and the tenth step plus 10 switches
        // to the main fragment, so the half step spent before leaving is not carried over.
        AppHost.idleFor(step * 8);
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof SplashFragment);
        AppHost.idleFor(step + 10);
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof ThemeMainFragment);
    }

    @Test
    public void prefetchPassesOverAnEntryWithoutAPreview() throws Exception {
        // The stub's catalogue object is edited in place: the first skin loses its preview field
        // before the task runs.
        JSONArray skins = AppHost.stub().getCatalogue().getJSONArray("skins");
        Object preview = skins.getJSONObject(0).remove("apk_preview_img");
        try {
            // run() is called directly on the test thread with the skins list URL, with no splash
            // involved.
            new PagedJsonLoader.PreviewPrefetchTask(AppHost.context(), "https://skins.example/skins/androidI18n/getApkRec?version=1&").run();
        } finally {
            skins.getJSONObject(0).put("apk_preview_img", preview);
        }
        final String next = "GET " + skins.getJSONObject(1).getString("apk_preview_img").replace("https:/", "");
        AppHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return AppHost.stub().getRequests().contains(next);
            }
        }, 10000);
    }

    @Test
    public void splashFetchesTheVersionTheShortLinkAndThePreviews() throws Exception {
        AppHost.installKeyboard(100, true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The start fetches the minimum keyboard version, which the stub serves as 95, and a short
        // share link; the wait ends once both are kept by the app.
        AppHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PreferenceUtil.getInt(AppHost.context(), "key_support_keyboard_min_version", 0) == 95
                        && ShareUrlShortener.isShortUrlCached(AppHost.context());
            }
        }, 10000);
        assertTrue(ShareUrlShortener.getShortUrl(AppHost.context()).startsWith("https://short.example/s/"));
        // the first skins page's previews are asked for to fill the disk cache
        String preview = AppHost.stub().getCatalogue().getJSONArray("skins").getJSONObject(0).getString("apk_preview_img");
        assertTrue(AppHost.stub().getRequests().contains("GET " + preview.replace("https:/", "")));
    }

    @Test
    public void failedVersionFetchKeepsTheStoredVersion() throws Exception {
        // Seeds 50 so that a failed fetch can be told apart from one that overwrote the value.
        PreferenceUtil.putInt(AppHost.context(), "key_support_keyboard_min_version", 50);
        // With the servers down the fetch fails, and the stored 50 must remain.
        AppHost.serversDown();
        new KeyboardVersionChecker.FetchMinVersionTask(AppHost.context()).run();
        AppHost.idleFor(10);
        assertEquals(50, PreferenceUtil.getInt(AppHost.context(), "key_support_keyboard_min_version", 0));

        // After AppHost.stub() is called again, the same task stores the stub's 95 over the 50.
        AppHost.stub();
        new KeyboardVersionChecker.FetchMinVersionTask(AppHost.context()).run();
        AppHost.idleFor(10);
        assertEquals(95, PreferenceUtil.getInt(AppHost.context(), "key_support_keyboard_min_version", 0));
    }

    @Test
    public void shortLinkIsFetchedOnlyWhileNoneIsStored() throws Exception {
        AppHost.installKeyboard(100, true);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShareUrlShortener.isShortUrlCached(AppHost.context());
            }
        }, 10000);
        // The first activity is fully torn down, and the shortener requests so far are counted,
        // before a second start that already has a link stored.
        first.pause().stop().destroy();
        int before = countShortenerRequests();
        Robolectric.buildActivity(MainActivity.class).setup();
        // A real-time sleep followed by a short idle gives any shortener request from the second
        // start time to be logged; the count must not have grown.
        Thread.sleep(300);
        AppHost.idleFor(10);
        assertEquals(before, countShortenerRequests());
    }

    @Test
    public void withoutTheKeyboardTheSplashOpensItsStorePageAndFinishes() throws Exception {
        AppHost.installStore();
        MainActivity activity = AppHost.startToMain().get();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.simejikeyboard&" + activity.getString(R.string.simeji_download_url)
                + activity.getPackageName(), store.getData().toString());
        // The activity is finishing and never shows the main fragment.
        assertTrue(activity.isFinishing());
        assertFalse(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof ThemeMainFragment);
    }

    /**
     * Counts every logged request whose text contains /urlshortener/, whatever its method.
     */
    private static int countShortenerRequests() throws Exception {
        int count = 0;
        for (String request : AppHost.stub().getRequests()) {
            if (request.contains("/urlshortener/")) {
                count++;
            }
        }
        return count;
    }
}
