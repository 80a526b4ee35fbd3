/*
 * Exercises downloading a sticker pack APK from the stub server and handing it to the package
 * installer. It also covers the DownloadManager singleton, which stores one DownloadMeta in
 * preferences, and the NetworkHelper task queue. End-to-end tests tap a catalogue entry and the
 * Download button, then wait for the installer intent; the others drive DownloadManager or
 * NetworkHelper.addTask directly and record how each download ended. A new process is imitated by
 * clearing DownloadManager's static instance with AppHost.setStatic, so the next getInstance reads
 * the meta back from preferences. Request counts come from the stub's log, compared before and
 * after a call.
 */
package com.talrabex.android.input.simeji.theme.template;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.sdk.download.core.network.NetworkHelper;
import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;
import com.talrabex.android.input.simeji.theme.AppHost;
import com.talrabex.android.input.simeji.theme.components.AbstractDownloadView;
import com.talrabex.android.input.simeji.theme.components.GalleryPagerAdapter;
import com.talrabex.android.input.simeji.theme.components.NestedViewPager;
import com.talrabex.android.input.simeji.theme.util.PreferenceUtil;
import com.talrabex.android.input.simeji.theme.util.SimejiUtil;
import com.welvetor.utils.Md5Utils;
import com.welvetor.utils.StorageUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * The stub serves this URL with the bytes of StubServer.DATA's files/sticker_pack.apk, which
     * stubApk reads for byte comparisons.
     */
    private static final String APK_URL = "https://files.example/files/sticker_pack.apk";
    /**
     * Each percentage passed to the manager's progress listener, in order, in the test that sets
     * that listener.
     */
    private final List<Double> progress = new ArrayList<Double>();

    @Rule
    public final AppHost.Session session = new AppHost.Session();

    @Before
    public void setUp() throws Exception {
        AppHost.installKeyboard(100, true);
    }

    private static byte[] stubApk() throws Exception {
        return Files.readAllBytes(new File(StubServer.DATA, "files/sticker_pack.apk").toPath());
    }

    /**
     * A meta for the given URL, whose file lies in the temp folder of the disk cache under the
     * given name. Its status keeps its default, so it describes an unfinished download unless a
     * test sets it.
     */
    private static DownloadManager.DownloadMeta meta(String url, String name) {
        DownloadManager.DownloadMeta meta = new DownloadManager.DownloadMeta();
        meta.downloadUrl = url;
        meta.packageName = "com.example.sticker.pack3";
        meta.appName = "Sticker pack 3";
        meta.previewUrl = "https://files.example/files/preview_yellow.png";
        meta.localPath = new File(StorageUtils.getDiskCacheDir(AppHost.context(), "temp"), name).getAbsolutePath();
        return meta;
    }

    /** Taps that catalogue entry, then Download, and returns the intent that reaches the installer. */
    private static Intent downloadToInstaller(final MainActivity activity, int index) throws Exception {
        // Page 0 of the main screen's pager receives the click for the stickers catalogue entry at
        // the given index, as a tap would.
        GalleryPagerAdapter pages = (GalleryPagerAdapter) ((NestedViewPager) activity.findViewById(R.id.tab_view_pager)).getAdapter();
        JSONObject entry = AppHost.stub().getCatalogue().getJSONArray("stickers").getJSONObject(index);
        pages.getPage(0).onItemClick(entry, index);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DownloadDialog);
        assertEquals(entry.getString("title"), ((TextView) dialog.findViewById(R.id.download_title)).getText().toString());

        // Download starts the fetch, and the wait polls for up to 15000 until the activity has
        // started something.
        dialog.findViewById(R.id.download_button).performClick();
        AppHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }, 15000);
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // the stored meta's file, handed on through the app's FileProvider with a read grant
        File file = new File(DownloadManager.getInstance().getMeta().localPath);
        assertEquals(activity.getPackageName() + ".FileProvider", installer.getData().getAuthority());
        assertEquals(SimejiUtil.getFileUri(file), installer.getData());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver and reading the file directly must both give the
        // stub's exact bytes.
        assertArrayEquals(stubApk(), activity.getContentResolver().openInputStream(installer.getData()).readAllBytes());
        assertArrayEquals(stubApk(), Files.readAllBytes(file.toPath()));
        return installer;
    }

    @Test
    public void entryIsDownloadedFromTheStubAndHandedToTheInstaller() throws Exception {
        ActivityController<MainActivity> first = AppHost.startToMain();
        Intent installer = downloadToInstaller(first.get(), 2);

        // the next start, in a new process, offers no resume, and another entry's download starts
        first.pause().stop().destroy();
        // Clearing the singleton imitates a new process.
        AppHost.setStatic(DownloadManager.class, "instance", null);
        ActivityController<MainActivity> next = AppHost.startToMain();
        // The first download has finished, so no resume dialog is offered.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ResumeDownloadDialog);
        // Entry 6 downloads to a different URI than entry 2, so the finished first download did
        // not block the second.
        assertFalse(installer.getData().equals(downloadToInstaller(next.get(), 6).getData()));
    }

    @Test
    public void unfinishedDownloadOffersToResumeOrCancelAtTheNextStart() throws Exception {
        // An unfinished meta is stored and the singleton is cleared, so the start reads it back as
        // a pending download.
        DownloadManager.getInstance().saveMeta(meta(APK_URL, "resume.apk"));
        AppHost.setStatic(DownloadManager.class, "instance", null);

        ActivityController<MainActivity> first = AppHost.startToMain();
        Dialog resume = ShadowDialog.getLatestDialog();
        assertTrue(resume instanceof ResumeDownloadDialog);
        // The dialog names the app from the stored meta.
        assertTrue(((TextView) resume.findViewById(R.id.resume_text)).getText().toString().contains("Sticker pack 3"));
        resume.findViewById(R.id.resume).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download instanceof DownloadDialog && download.isShowing());
        // After Resume, the shown DownloadDialog is the manager's progress listener, read by
        // reflection.
        assertSame(download, AppHost.getField(DownloadManager.getInstance(), "progressListener"));

        // Leaving and returning to the activity offers the resume dialog again. Cancel then
        // invalidates the manager and stores an empty meta string.
        first.pause().stop();
        first.start().resume();
        AppHost.idleFor(10);
        resume = ShadowDialog.getLatestDialog();
        assertTrue(resume instanceof ResumeDownloadDialog);
        resume.findViewById(R.id.cancel).performClick();
        assertFalse(DownloadManager.getInstance().isValid());
        assertEquals("", PreferenceUtil.getString(AppHost.context(), "sp_key_dm_meta_data", null));
    }

    @Test
    public void managerKeepsOneDownloadAndItsMetaAcrossInstances() throws Exception {
        DownloadManager manager = DownloadManager.getInstance();
        manager.setProgressListener(new DownloadManager.ProgressListener() {
            @Override
            public void onProgress(double percent) {
                progress.add(percent);
            }
        });
        DownloadManager.DownloadMeta done = meta(APK_URL, "done.apk");
        // Status 1 marks the download finished, and an empty file is created at its path so that
        // it exists on disk.
        done.status = 1;
        new FileOutputStream(done.localPath).close();
        manager.saveMeta(done);

        // the same URL, finished and on disk: reported done without a download
        manager.startDownload(meta(APK_URL, "other-path.apk"));
        assertEquals(Double.valueOf(100), progress.get(progress.size() - 1));
        assertNull(AppHost.getField(manager, "download"));

        // another URL while the stored meta is valid: ignored
        manager.startDownload(meta("https://files.example/files/other.apk", "other.apk"));
        assertNull(AppHost.getField(manager, "download"));
        // The stored meta is unchanged by the ignored call.
        assertEquals(APK_URL, manager.getMeta().downloadUrl);

        // read back by a new manager
        AppHost.setStatic(DownloadManager.class, "instance", null);
        // A fresh manager reads the path, name and status back from preferences.
        DownloadManager.DownloadMeta read = DownloadManager.getInstance().getMeta();
        assertEquals(done.localPath, read.localPath);
        assertEquals(done.appName, read.appName);
        assertEquals(1, read.status);

        // clear() leaves no valid meta.
        DownloadManager.getInstance().clear();
        assertFalse(DownloadManager.getInstance().isValid());
    }

    @Test
    public void downloadResumesWithRangeAndFailsAfterThreeTries() throws Exception {
        byte[] apk = stubApk();
        File target = new File(StorageUtils.getDiskCacheDir(AppHost.context(), "temp"), "ranged.apk");
        // The first 10000 bytes are written to the path plus .temp, the partial file that the
        // download resumes from.
        FileOutputStream partial = new FileOutputStream(target.getAbsolutePath() + ".temp");
        partial.write(apk, 0, 10000);
        partial.close();
        final List<String> events = new ArrayList<String>();
        NetworkHelper.DownloadListener listener = recordEnds(events);
        NetworkHelper.DownloadRequest request = new NetworkHelper.DownloadRequest(null, listener);
        request.url = APK_URL;
        request.path = target.getAbsolutePath();
        NetworkHelper.addTask(request);
        awaitEnd(events, "complete");
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
        // The finished file matches the full APK, and the stub logged a GET for the rest of the
        // file starting at byte 10000.
        assertTrue(AppHost.stub().getRequests().contains("GET /files.example/files/sticker_pack.apk Range: bytes=10000-"));

        NetworkHelper.DownloadRequest missing = new NetworkHelper.DownloadRequest(null, listener);
        missing.url = "https://files.example/files/missing.apk";
        missing.path = new File(target.getParentFile(), "missing.apk").getAbsolutePath();
        // Taking the count first lets only this task's requests be counted.
        int before = countRequests("/files.example/files/missing.apk");
        NetworkHelper.addTask(missing);
        // missing.apk is not served, so each of the three tries fails, giving 3 × 2 = 6 requests.
        awaitEnd(events, "error");
        // each try asks whether ranges are served, then fetches
        assertEquals(6, countRequests("/files.example/files/missing.apk") - before);
    }

    @Test
    public void downloadFailingItsChecksumIsTriedThreeTimesThenReportedAsAnError() throws Exception {
        final List<String> events = new ArrayList<String>();
        File target = new File(StorageUtils.getDiskCacheDir(AppHost.context(), "temp"), "checked.apk");
        NetworkHelper.DownloadRequest request = new NetworkHelper.DownloadRequest(null, recordEnds(events));
        request.url = APK_URL;
        request.path = target.getAbsolutePath();
        request.verifyChecksum = true;
        // "0" cannot equal a file's MD5, so every try fails verification: three tries of two
        // requests each give 6.
        request.checksum = "0";
        int before = countRequests("/files.example/files/sticker_pack.apk");
        NetworkHelper.addTask(request);
        awaitEnd(events, "error");
        assertEquals(6, countRequests("/files.example/files/sticker_pack.apk") - before);
        // A file that failed its checksum is not left at the target path.
        assertFalse(target.exists());

        // the failed task left the queue, so the request with the right checksum is taken
        request.checksum = Md5Utils.getFileMd5(new File(StubServer.DATA, "files/sticker_pack.apk"));
        // addTask returns true when it accepts the request; the reused request object now carries
        // the real MD5 of the stub file.
        assertTrue(NetworkHelper.addTask(request));
        awaitEnd(events, "complete");
        assertArrayEquals(stubApk(), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void apkNamesHashedOnTwoThreadsAtOnceStayRight() throws Exception {
        // Two threads each hash their own URL 100000 times and compare with a value computed
        // beforehand on the test thread. Any mismatch or RuntimeException counts as wrong, and the
        // total must be 0.
        final String[] urls = {APK_URL, "https://files.example/files/other.apk"};
        final String[] expected = {Md5Utils.getStringMd5(urls[0]), Md5Utils.getStringMd5(urls[1])};
        final AtomicInteger wrong = new AtomicInteger();
        Thread[] threads = new Thread[2];
        for (int t = 0; t < threads.length; t++) {
            final int which = t;
            threads[t] = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < 100000; i++) {
                        try {
                            if (!expected[which].equals(Md5Utils.getStringMd5(urls[which]))) {
                                wrong.incrementAndGet();
                            }
                        } catch (RuntimeException e) {
                            wrong.incrementAndGet();
                        }
                    }
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        assertEquals(0, wrong.get());
    }

    /** Runs the main looper until a download has ended that way. */
    private static void awaitEnd(final List<String> events, final String end) throws Exception {
        AppHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once the listener has recorded that end; 15000 bounds the wait.
                return events.contains(end);
            }
        }, 15000);
    }

    /** A download listener that records each download's end. */
    private static NetworkHelper.DownloadListener recordEnds(final List<String> events) {
        // Only complete and error are recorded, and start, progress and cancel are ignored, so
        // awaitEnd waits for the final outcome alone.
        return new NetworkHelper.DownloadListener() {
            @Override
            public void onStart(NetworkHelper.DownloadRequest request) {
            }

            @Override
            public void onProgress(NetworkHelper.DownloadRequest request, double value) {
            }

            @Override
            public void onComplete(NetworkHelper.DownloadRequest request) {
                events.add("complete");
            }

            @Override
            public void onError(NetworkHelper.DownloadRequest request) {
                events.add("error");
            }

            @Override
            public void onCancel(NetworkHelper.DownloadRequest request) {
            }
        };
    }

    /**
     * Counts logged requests containing the path anywhere, including entries that carry a Range
     * header.
     */
    private static int countRequests(String path) throws Exception {
        int count = 0;
        for (String request : AppHost.stub().getRequests()) {
            if (request.contains(path)) {
                count++;
            }
        }
        return count;
    }

}
