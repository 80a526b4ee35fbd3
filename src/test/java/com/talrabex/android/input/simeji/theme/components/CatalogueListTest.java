/*
 * Robolectric tests for the sticker catalogue screen. They cover the list adapter that packs
 * catalogue entries two to a row around an ad row and a trailing row, paging on scroll, the retry
 * panel after a failed load, and what a tap on an entry does. They also cover how the async loader
 * handles overlapping loads, the nested list's measuring and the tab strip. Most tests go through
 * AppHost, which installs a keyboard package, stubs the servers and starts MainActivity, with the
 * AppHost.Session rule wrapping each test. Two fields record what the panel's callbacks receive,
 * so assertions can read them after onItemClick.
 */
package com.talrabex.android.input.simeji.theme.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;
import com.talrabex.android.input.simeji.theme.AppHost;
import com.talrabex.android.input.simeji.theme.data.callback.DataCallback;
import com.talrabex.android.input.simeji.theme.data.loader.AsyncDataLoader;
import com.talrabex.android.input.simeji.theme.data.source.DataSource;
import com.talrabex.android.input.simeji.theme.template.DownloadManager;
import com.talrabex.android.input.simeji.theme.template.InstallActionListener;
import com.talrabex.android.input.simeji.theme.template.MainActivity;
import com.talrabex.android.input.simeji.theme.template.MetaCallback;
import com.talrabex.android.input.simeji.theme.template.StickerPanel;
import com.talrabex.android.input.simeji.theme.widget.ViewPagerTabs;
import com.welvetor.utils.Md5Utils;
import com.welvetor.utils.StorageUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CatalogueListTest {
    /**
     * Set only by the panel's InstallActionListener.onInstall, so it stays null unless an
     * installed entry was applied.
     */
    private Context installedContext;
    /**
     * Set only by MetaCallback.notifyListener; the tap test checks it is still null after an apply
     * and then reads the download request from it.
     */
    private DownloadManager.DownloadMeta notifiedMeta;

    @Rule
    public final AppHost.Session session = new AppHost.Session();

    @Test
    public void listShowsEachEntryOnceAndLoadsTheNextPageOnScroll() throws Exception {
        // Keyboard at version 100, installed as the default, the same setup the other tests use to
        // reach MainActivity.
        AppHost.installKeyboard(100, true);
        // Marks pack2 as installed, so the expected list below leaves it out of what the list must
        // show.
        installPackage("com.example.sticker.pack2", 1);
        final MainActivity activity = AppHost.startToMain().get();
        final ListView list = (ListView) activity.findViewById(R.id.gallery_list);
        final ExtApkNestedScrollView scroll = (ExtApkNestedScrollView) activity.findViewById(R.id.nested_scroll_view);
        // With header views attached, the ListView hands back a HeaderViewListAdapter, so the
        // JsonItemAdapter has to be unwrapped from it.
        final JsonItemAdapter adapter = (JsonItemAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        AppHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Loading runs off the test thread, so the looper is driven until the first page's
                // three entries reach the adapter.
                return adapter.getItems().length() == 3;
            }
        }, 10000);
        // page 1: pack1..pack4 less the installed pack2
        AppHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll scrolls the nested scroll view to the bottom of its content and back,
                // and keeps doing so until nine entries have been appended.
                scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
                scroll.scrollTo(0, 0);
                return adapter.getItems().length() == 9;
            }
        }, 20000);

        List<String> shown = new ArrayList<String>();
        for (int position = 0; position < adapter.getCount(); position++) {
            // Only type 0 rows hold entries, each in two slots, item_1 and item_2; the ad and
            // trailing rows are skipped.
            if (adapter.getItemViewType(position) != 0) {
                continue;
            }
            View row = adapter.getView(position, null, list);
            for (int id : new int[]{R.id.item_1, R.id.item_2}) {
                View item = row.findViewById(id);
                if (item.getVisibility() == View.VISIBLE) {
                    // The slot's tag is the entry's index into the adapter items, so the package
                    // is read back from the JSON; hidden slots are not counted.
                    shown.add(adapter.getItems().getJSONObject((Integer) item.getTag(R.id.tag_item_click)).getString("package"));
                }
            }
        }
        List<String> expected = new ArrayList<String>();
        JSONArray stickers = AppHost.stub().getCatalogue().getJSONArray("stickers");
        for (int i = 0; i < stickers.length(); i++) {
            String pkg = stickers.getJSONObject(i).getString("package");
            // Catalogue order without this app's own package and the installed pack2, so the shown
            // list must match in order and name each entry exactly once.
            if (!pkg.equals(activity.getPackageName()) && !pkg.equals("com.example.sticker.pack2")) {
                expected.add(pkg);
            }
        }
        assertEquals(expected, shown);
        // Position 1 is the ad row (type 2) and the last position is the trailing row (type 1).
        assertEquals(2, adapter.getItemViewType(1));
        assertEquals(1, adapter.getItemViewType(adapter.getCount() - 1));
    }

    @Test
    public void failedLoadShowsTheRetryPanelAndRefreshLoadsAgain() throws Exception {
        AppHost.installKeyboard(100, true);
        // With the servers down, the first load fails and the retry panel should appear.
        AppHost.serversDown();
        MainActivity activity = AppHost.startToMain().get();
        final View refresh = activity.findViewById(R.id.refresh_view);
        AppHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Lets 100 ms pass on each poll so the failed load can finish and show the panel.
                AppHost.idleFor(100);
                return refresh.getVisibility() == View.VISIBLE;
            }
        }, 10000);

        // Calling stub() before the refresh tap is what lets the second load succeed where the
        // first one failed.
        AppHost.stub();
        activity.findViewById(R.id.refresh_btn).performClick();
        ListView list = (ListView) activity.findViewById(R.id.gallery_list);
        final JsonItemAdapter adapter = (JsonItemAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        AppHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getItems().length() > 0;
            }
        }, 10000);
        // A successful load hides the retry panel completely (GONE), not just makes it invisible.
        assertEquals(View.GONE, refresh.getVisibility());
    }

    @Test
    public void tapOnAnEntryAppliesOpensTheStoreOrOffersTheDownload() throws Exception {
        AppHost.installStore();
        // The panel is built directly, without an activity; its two callbacks only record what
        // they receive in the fields.
        StickerPanel panel = new StickerPanel(AppHost.context(), new MetaCallback() {
            @Override
            public void notifyListener(DownloadManager.DownloadMeta meta) {
                notifiedMeta = meta;
            }
        }, new InstallActionListener() {
            @Override
            public void onInstall(Context context) {
                installedContext = context;
            }

            @Override
            public void onSetWallpaper(Context context) {
            }
        });
        JSONArray stickers = AppHost.stub().getCatalogue().getJSONArray("stickers");
        JSONObject storeEntry = stickers.getJSONObject(0);
        // Entry 0 is the store-type entry (download_type 0) and entry 2 is an apk entry that
        // carries apk_version.
        JSONObject apkEntry = stickers.getJSONObject(2);

        // installed and new enough: applied
        installPackage(apkEntry.getString("package"), apkEntry.getInt("apk_version"));
        // Installed at exactly apk_version, so the tap applies the pack: onInstall gets a context
        // for that package, lastPackage records it, and no download is requested.
        panel.onItemClick(apkEntry, 2);
        assertEquals(apkEntry.getString("package"), installedContext.getPackageName());
        assertEquals(apkEntry.getString("package"), AbstractDownloadView.lastPackage);
        assertNull(notifiedMeta);

        // installed but older than apk_version: downloaded again
        installPackage(apkEntry.getString("package"), apkEntry.getInt("apk_version") - 1);
        // One version below apk_version, so the same tap now asks for a download through the
        // MetaCallback.
        panel.onItemClick(apkEntry, 2);
        assertEquals(apkEntry.getString("apk"), notifiedMeta.downloadUrl);
        // The local path is the "temp" disk cache dir, then the MD5 of the apk URL and ".apk",
        // e.g. hash h gives <cache>/temp/h.apk, so the same URL always maps to the same file.
        assertEquals(StorageUtils.getDiskCacheDir(AppHost.context(), "temp").getAbsolutePath() + "/"
                + Md5Utils.getStringMd5(apkEntry.getString("apk")) + ".apk", notifiedMeta.localPath);
        assertEquals(apkEntry.getString("title"), notifiedMeta.appName);

        // not installed, download_type 0: the store page, with this app as referrer
        panel.onItemClick(storeEntry, 0);
        // The panel started the store with the application context, so the intent is read from the
        // application's shadow.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + storeEntry.getString("package") + "&referrer=" + AppHost.context().getPackageName(),
                store.getData().toString());
    }

    @Test
    public void adRowIsTheSecondRowAndShiftsTheEntriesBelowIt() throws Exception {
        StickerPanel panel = new StickerPanel(AppHost.context(), null, null);
        // With ads enabled, the adapter puts an ad row in position 1.
        panel.setAdEnabled(true);
        ListView list = (ListView) panel.createView().findViewById(R.id.gallery_list);
        JsonItemAdapter adapter = (JsonItemAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        JSONArray items = new JSONArray();
        for (int i = 0; i < 5; i++) {
            items.put(new JSONObject().put("package", "com.example.p" + i).put("title", "P" + i));
        }
        // Five entries fill two full rows and one half row.
        adapter.setItems(items);

        // 3 rows of entries, the ad row and the privacy row
        assertEquals(5, adapter.getCount());
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(2, adapter.getItemViewType(1));
        assertEquals(0, adapter.getItemViewType(2));
        assertEquals(1, adapter.getItemViewType(4));
        View row = adapter.getView(2, null, list);
        // The ad row holds no entries, so the row after it starts at entry 2 (row 0 holds entries
        // 0 and 1).
        assertEquals(2, row.findViewById(R.id.item_1).getTag(R.id.tag_item_click));
        View last = adapter.getView(3, null, list);
        assertEquals(4, last.findViewById(R.id.item_1).getTag(R.id.tag_item_click));
        // Entry 4 is the last one, so the second slot of its row has nothing to show and stays
        // INVISIBLE.
        assertEquals(View.INVISIBLE, last.findViewById(R.id.item_2).getVisibility());
    }

    @Test
    public void newerLoadDropsTheDataOfTheOneStillRunning() throws Exception {
        // The two latches hold the first load inside get() until the second load has been started.
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final List<String> delivered = new ArrayList<String>();
        // The loader is created through an empty anonymous subclass.
        AsyncDataLoader<String> loader = new AsyncDataLoader<String>() {
        };
        // Async, so get() runs off the test thread; if load() ran on this thread, it would block
        // on the release latch.
        loader.setAsync(true);
        loader.addCallback(new DataCallback<String>() {
            @Override
            public void onData(String data) {
                delivered.add(data);
            }
        });
        loader.setSource(new DataSource<String>() {
            @Override
            public String get() {
                started.countDown();
                try {
                    // The 5-second limit ends a hung wait; InterruptedException is rethrown
                    // unchecked because get() declares no exceptions.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return "page 1";
            }
        });
        loader.load();
        // Makes sure the first load is already running before its source is replaced.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        loader.setSource(new DataSource<String>() {
            @Override
            public String get() {
                return "page 2";
            }
        });
        loader.load();
        // The first load is released only after the newer load has been issued, so its "page 1"
        // arrives late and must be dropped.
        release.countDown();
        AppHost.settle();
        // After settling, exactly one delivery has reached the callback, and it comes from the
        // newer source.
        assertEquals(Collections.singletonList("page 2"), delivered);
    }

    @Test
    public void scrolledListStillMeasuresItsHeader() {
        Context context = AppHost.context();
        // The header is 300 px high and there are 20 rows; a 200 px exact measure gives a short
        // viewport, and an UNSPECIFIED measure asks for the full content height.
        NestedListView list = new NestedListView(context);
        View header = new View(context);
        header.setMinimumHeight(300);
        list.addHeaderView(header);
        String[] rows = new String[20];
        Arrays.fill(rows, "row");
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
        int width = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        int shown = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        // Asks for the whole content height, the way a scrolling parent measures a child.
        int unbounded = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        list.measure(width, shown);
        list.layout(0, 0, 400, 200);
        list.measure(width, unbounded);
        int full = list.getMeasuredHeight();

        // Selecting row 10 scrolls the header (position 0) out of the laid-out range; the next
        // assertion confirms this.
        list.setSelection(10);
        list.measure(width, shown);
        list.layout(0, 0, 400, 200);
        assertEquals(10, list.getFirstVisiblePosition());
        list.measure(width, unbounded);
        // The full height must still include the header, even though it is no longer laid out.
        assertEquals(full, list.getMeasuredHeight());
    }

    @Test
    public void tabIndicatorFollowsAWidthChangeAndAPagerMayHaveNoPages() throws Exception {
        AppHost.installKeyboard(100, true);
        MainActivity activity = AppHost.startToMain().get();
        ViewPagerTabs tabs = (ViewPagerTabs) activity.findViewById(R.id.view_pager_tabs);
        View strip = activity.findViewById(R.id.view_pager_tab_strip);
        ((ViewPager) activity.findViewById(R.id.tab_view_pager)).setCurrentItem(1);
        AppHost.idleFor(1000);
        tabs.computeScroll();
        int width = tabs.getWidth();
        // With tab 1 selected, the strip scrolls by half the tabs width, e.g. a width of 1080
        // gives -540.
        assertEquals(-width / 2, strip.getScrollX());

        // as on rotation: half the width, so half the tab width
        tabs.getLayoutParams().width = width / 2;
        tabs.requestLayout();
        AppHost.idleFor(1000);
        tabs.computeScroll();
        assertEquals(width / 2, tabs.getWidth());
        // For example, 1080 halved to 540 gives -270, which is a quarter of the original width.
        assertEquals(-width / 4, strip.getScrollX());

        // A pager whose adapter has no pages; setViewPager must cope with a count of 0.
        tabs.setViewPager(new ViewPager(activity), new PagerAdapter() {
            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return false;
            }
        });
        // A pager with no pages leaves no tab views in the container.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.view_pager_tab_container)).getChildCount());
    }

    /**
     * Registers the package with the shadow package manager; the tap test relies on a second call
     * for the same name replacing the earlier versionCode.
     */
    private static void installPackage(String name, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        shadowOf(AppHost.context().getPackageManager()).installPackage(info);
    }
}
