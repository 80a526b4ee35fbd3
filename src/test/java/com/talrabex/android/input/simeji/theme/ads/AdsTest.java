/*
 * Robolectric tests of the ad flow. Each starts with a default keyboard installed and the storage
 * permission granted, and StubAds controls the fill. Fill must be set before a load, and
 * AppHost.stub() clears AdManager's loaders and returns to no fill. The tests check that
 * interstitials start AudienceNetworkActivity at the splash switch and on back, and that the
 * list's ad row binds or offers a reload. They also check the loader type the builder makes for
 * each scene, that a composite shows only its first ready loader, and that AdManager keeps one
 * loader per scene until showAndRemove.
 */
package com.talrabex.android.input.simeji.theme.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.StubAds;
import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;
import com.talrabex.android.input.simeji.theme.AppHost;
import com.talrabex.android.input.simeji.theme.adconfig.AdConfig;
import com.talrabex.android.input.simeji.theme.adconfig.factory.AdFactory;
import com.talrabex.android.input.simeji.theme.adlist.AdLoaderBuilder;
import com.talrabex.android.input.simeji.theme.ads.loaders.AdLoader;
import com.talrabex.android.input.simeji.theme.ads.loaders.CompositeAdLoader;
import com.talrabex.android.input.simeji.theme.ads.loaders.FacebookInterstitialLoader;
import com.talrabex.android.input.simeji.theme.ads.loaders.FacebookNativeLoader;
import com.talrabex.android.input.simeji.theme.template.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * One image URL for every filled ad; showsImage compares the icon's request against it.
     */
    private static final String IMAGE = "https://files.example/files/preview_cyan.png";

    @Rule
    public final AppHost.Session session = new AppHost.Session();

    @Before
    public void setUp() throws Exception {
        AppHost.installKeyboard(100, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Pops the next started intent and checks that it targets the ad activity. Because the intent
     * is popped, a second call sees the one after it.
     */
    private static boolean startedAd(MainActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null && AudienceNetworkActivity.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void splashInterstitialShowsAtTheSwitchOnlyWhenFilled() throws Exception {
        // Fill is set before launch, so the SPLASH_START interstitial that MainActivity shows at
        // the fragment switch has an ad.
        StubAds.setFill("Splash ad", "body", IMAGE);
        MainActivity filled = AppHost.startToMain().get();
        assertTrue(startedAd(filled));

        // Resets loaders and sets no fill, so the second launch reaches the main screen without
        // starting the ad activity.
        AppHost.stub();
        MainActivity unfilled = AppHost.startToMain().get();
        assertFalse(startedAd(unfilled));
        // A header view shows the main fragment replaced the splash.
        assertNotNull(unfilled.findViewById(R.id.header_view));
    }

    @Test
    public void exitInterstitialShowsOnBack() throws Exception {
        MainActivity activity = AppHost.startToMain().get();
        StubAds.setFill("Exit ad", "body", IMAGE);
        // The switch already loaded APP_EXIT with no fill, and load keeps an existing loader per
        // scene. Clearing the map makes this load use the fill just set.
        AppHost.setStatic(AdManager.class, "loaders", null);
        AdManager.load(activity, AdConstants.AdScene.APP_EXIT);
        AppHost.idleFor(10);
        // Drops intents started so far, so startedAd sees only what back starts.
        shadowOf(activity).clearNextStartedActivities();

        activity.onBackPressed();
        assertTrue(startedAd(activity));
        // Showing the ad does not stop super.onBackPressed from finishing the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listAdRowIsBoundWhenFilledAndOffersReloadWhenNot() throws Exception {
        StubAds.setFill("List ad", "Ad body", IMAGE);
        MainActivity activity = AppHost.startToMain().get();
        final View adRow = waitForAdRow(activity);
        // Binding comes after the ad loads, so the ad root is polled until it shows.
        AppHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adRow.findViewById(R.id.ll_ad_root).getVisibility() == View.VISIBLE;
            }
        }, 5000);
        assertEquals("List ad", ((TextView) adRow.findViewById(R.id.tv_ad_title)).getText().toString());
        assertEquals("Ad body", ((TextView) adRow.findViewById(R.id.tv_ad_content)).getText().toString());
        assertTrue(AppHost.showsImage(adRow.findViewById(R.id.iv_ad_icon), IMAGE));
        assertTrue(adRow.findViewById(R.id.btn_click).hasOnClickListeners());

        // A fresh launch with no fill, for the reload path.
        AppHost.stub();
        MainActivity unfilled = AppHost.startToMain().get();
        final View reloadRow = waitForAdRow(unfilled);
        AppHost.idleFor(10);
        // With no fill, the row shows its reload area.
        assertEquals(View.VISIBLE, reloadRow.findViewById(R.id.vg_ad_reload_root).getVisibility());
        StubAds.setFill("Second try", "body", IMAGE);
        // The click shows the spinner at once; after 10 ms of looper, the new fill's title is
        // bound into the same row.
        reloadRow.findViewById(R.id.iv_ad_reload).performClick();
        assertEquals(View.VISIBLE, reloadRow.findViewById(R.id.pb_ad_loading).getVisibility());
        AppHost.idleFor(10);
        assertEquals("Second try", ((TextView) reloadRow.findViewById(R.id.tv_ad_title)).getText().toString());
    }

    private static View waitForAdRow(MainActivity activity) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.gallery_list);
        AppHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Child index counts rows on screen, which match adapter positions only while the
                // list is at its top; index 2 is taken as the ad row.
                return list.getChildCount() > 2;
            }
        }, 10000);
        return list.getChildAt(2);
    }

    @Test
    public void builderMakesTheFacebookLoadersOfEachScene() {
        Context context = AppHost.context();
        AdFactory factory = new AdFactory(context);
        // The splash config gives exactly one interstitial loader; for exit and list only the
        // first loader's type is checked.
        List<AdLoader> splash = new AdLoaderBuilder().buildLoaders(context, factory.createConfig(AdConstants.AdScene.SPLASH_START));
        assertEquals(1, splash.size());
        assertTrue(splash.get(0) instanceof FacebookInterstitialLoader);
        List<AdLoader> exit = new AdLoaderBuilder().buildLoaders(context, factory.createConfig(AdConstants.AdScene.APP_EXIT));
        assertTrue(exit.get(0) instanceof FacebookInterstitialLoader);
        List<AdLoader> list = new AdLoaderBuilder().buildLoaders(context, factory.createConfig(AdConstants.AdScene.IN_LIST));
        assertTrue(list.get(0) instanceof FacebookNativeLoader);
        assertNull(factory.createConfig(AdConstants.AdScene.NONE));

        // an empty placement id gives a loader that is never loaded
        StubAds.setFill("ad", "body", IMAGE);
        // Even with fill set, an empty placement id makes the loader unavailable, and the
        // composite never becomes ready.
        CompositeAdLoader empty = new CompositeAdLoader(context, config(context, AdConstants.AdType.FACEBOOK_INTERSTITIAL, ""));
        assertFalse(empty.getLoaders().get(0).isAvailable());
        empty.load();
        AppHost.idleFor(10);
        assertFalse(empty.isReady());
    }

    @Test
    public void compositeShowsOnlyTheFirstReadyLoader() throws Exception {
        Context context = AppHost.context();
        StubAds.setFill("ad", "body", IMAGE);
        // Native first, interstitial second. The interstitial at index 1 is ready, yet show starts
        // no activity, so only the first ready loader, the native one, is shown.
        CompositeAdLoader nativeFirst = new CompositeAdLoader(context, config(context, AdConstants.AdType.FACEBOOK_NATIVE, "n",
                AdConstants.AdType.FACEBOOK_INTERSTITIAL, "i"));
        nativeFirst.load();
        AppHost.idleFor(10);
        assertTrue(nativeFirst.getLoaders().get(1).isReady());
        nativeFirst.show();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Same loaders in reverse order: the interstitial is now first, so show starts the ad
        // activity.
        CompositeAdLoader interstitialFirst = new CompositeAdLoader(context, config(context, AdConstants.AdType.FACEBOOK_INTERSTITIAL, "i",
                AdConstants.AdType.FACEBOOK_NATIVE, "n"));
        interstitialFirst.load();
        AppHost.idleFor(10);
        interstitialFirst.show();
        assertEquals(AudienceNetworkActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void managerKeepsOneLoaderPerSceneUntilRemoved() throws Exception {
        Context context = AppHost.context();
        // nothing loaded yet: nothing to drop
        AdManager.showAndRemove(AdConstants.AdScene.APP_EXIT);
        AdManager.load(context, AdConstants.AdScene.SPLASH_START);
        // The map exists only after the first load, so it is read by reflection here.
        Map<?, ?> loaders = (Map<?, ?>) AppHost.getStatic(AdManager.class, "loaders");
        Object first = loaders.get(AdConstants.AdScene.SPLASH_START);
        AdManager.load(context, AdConstants.AdScene.SPLASH_START);
        // A second load of the same scene keeps the same loader object.
        assertSame(first, loaders.get(AdConstants.AdScene.SPLASH_START));
        AdManager.load(context, AdConstants.AdScene.APP_EXIT);
        // A different scene gets its own loader.
        assertNotSame(first, loaders.get(AdConstants.AdScene.APP_EXIT));

        AdManager.showAndRemove(AdConstants.AdScene.SPLASH_START);
        // showAndRemove drops the entry, so the next load creates a new loader.
        assertNull(loaders.get(AdConstants.AdScene.SPLASH_START));
        AdManager.load(context, AdConstants.AdScene.SPLASH_START);
        assertNotSame(first, loaders.get(AdConstants.AdScene.SPLASH_START));
    }

    /** A config with the given type and id pairs, in that order. */
    private static AdConfig config(Context context, final Object... pairs) {
        // Overrides initPlacements to fill placements from alternating type and id arguments. The
        // LinkedHashMap keeps their order, which the composite ordering test relies on. IN_LIST is
        // only the scene passed to the base constructor.
        return new AdConfig(context, AdConstants.AdScene.IN_LIST) {
            @Override
            protected void initPlacements() {
                placements = new java.util.LinkedHashMap<AdConstants.AdType, String>();
                for (int i = 0; i < pairs.length; i += 2) {
                    placements.put((AdConstants.AdType) pairs[i], (String) pairs[i + 1]);
                }
            }
        };
    }
}
