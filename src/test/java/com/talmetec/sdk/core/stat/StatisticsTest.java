/*
 * Robolectric tests of the statistics pipeline. Events go through StatisticManager into a pending
 * file of tab-separated records. ActionUploader parses and merges these records and posts them to
 * the stub server, and the tests search the report bodies the server received. The Session rule
 * resets static state before each test and settles background work after it. Helpers count pending
 * records, poll for a report carrying a given action id, and wait until the uploader's static
 * sending flag clears.
 */
package com.talmetec.sdk.core.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.talrabex.android.input.simeji.theme.AppHost;
import com.talrabex.android.input.simeji.theme.util.statistic.StatisticManager;
import com.welvetor.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private Context context;

    @Rule
    public final AppHost.Session session = new AppHost.Session();

    @Before
    public void setUp() throws Exception {
        context = AppHost.context();
    }

    /**
     * Counts the non-blank tab-separated records. A null read counts as 0, and the empty piece
     * after a trailing tab is skipped by the trim check.
     */
    private int pendingRecords() {
        String text = FileUtils.readFile(context.getFileStreamPath(StatConfig.FILE_NAME).getAbsolutePath());
        int count = 0;
        for (String record : text == null ? new String[0] : text.split("\t")) {
            count += record.trim().isEmpty() ? 0 : 1;
        }
        return count;
    }

    /**
     * Polls every body the stub received until one holds an action whose i equals id. The
     * one-element array lets the anonymous Callable hand the match out. idleUntil throws
     * AssertionError after 10 s.
     */
    private JSONObject waitForReport(final int id) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        AppHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (String body : AppHost.stub().getReports()) {
                    JSONObject report = new JSONObject(body);
                    JSONArray actions = report.getJSONArray("action");
                    for (int i = 0; i < actions.length(); i++) {
                        if (actions.getJSONObject(i).getInt("i") == id) {
                            found[0] = report;
                            return true;
                        }
                    }
                }
                return false;
            }
        }, 10000);
        return found[0];
    }

    private void waitForUploadToEnd() throws Exception {
        AppHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // sending is the uploader's private static flag, read by reflection; the wait ends
                // once no upload is in flight.
                return !((Boolean) AppHost.getStatic(ActionUploader.class, "sending"));
            }
        }, 10000);
    }

    @Test
    public void eventsAreWrittenAndUploadedToTheReportServer() throws Exception {
        // Both events go in one batch, so the report found for 100050 is expected to carry 200050
        // as well, as the last assertion checks.
        StatisticManager.startBatch();
        StatisticManager.send(100050);
        StatisticManager.sendStatistic(200050, "value");
        StatisticManager.endBatch();
        StatisticManager.flushStatistic(context, true);

        JSONObject report = waitForReport(100050);
        assertEquals("v1.0", report.getString("version"));
        assertEquals("10", report.getString("CodeVersion"));
        assertEquals(StatPrefs.config.packet, report.getString("packet"));
        assertFalse(report.getString("uuid").isEmpty());
        assertTrue(report.getString("action").contains("\"i\":200050"));
    }

    @Test
    public void batchesFlushWhenTheOutermostEndsOrAtAHundred() throws Exception {
        // uploaded just now, so a flush does not archive the pending file
        StatPrefs.setLastUploadTime(context, System.currentTimeMillis());
        // Nested batches: the inner endBatch writes nothing, so the count stays 0, and only the
        // outer one writes. Two sends end as a single record.
        StatisticManager.startBatch();
        StatisticManager.startBatch();
        StatisticManager.send(100001);
        StatisticManager.send(99999);
        StatisticManager.endBatch();
        assertEquals(0, pendingRecords());
        StatisticManager.endBatch();
        assertEquals(1, pendingRecords());

        StatisticManager.startBatch();
        // 101 sends in one batch. The file holds 1 earlier record plus 100 written on reaching a
        // hundred, giving 101 before endBatch. endBatch then writes the last send, giving 102.
        for (int i = 0; i < 101; i++) {
            StatisticManager.send(100002);
        }
        assertEquals(101, pendingRecords());
        StatisticManager.endBatch();
        assertEquals(102, pendingRecords());

        // outside a batch each event goes singly; ids of 0 or less are dropped at the receiver
        StatisticManager.send(100003);
        assertEquals(103, pendingRecords());
        // Calls the receiver's handler directly, without a broadcast; the count staying at 103
        // shows the id-0 intent wrote nothing.
        StatReceiver.handleIntent(context, new Intent(StatReceiver.SIMEJI_ACTION_STATISTIC).putExtra(StatReceiver.KEY_STATISTIC_ID, 0));
        assertEquals(103, pendingRecords());
    }

    @Test
    public void recordsThatIgnoreTimeAreMergedPerId() throws Exception {
        // Builds pending-file text by hand: each action's JSON, Base64-encoded, followed by a tab,
        // the same shape parseActions reads.
        StringBuilder file = new StringBuilder();
        for (JSONObject action : new JSONObject[]{
                ActionUploader.createAction(100100, null, true),
                ActionUploader.createAction(100100, null, true),
                ActionUploader.createAction(200100, "a", true),
                ActionUploader.createAction(200100, "b", true),
                ActionUploader.createAction(100200, "kept", false)}) {
            file.append(Base64.encodeToString(action.toString().getBytes("UTF-8"), Base64.DEFAULT)).append('\t');
        }
        // Five records become three. The 100200 record created with false stays as it is and comes
        // first. The two 100100 records created with true merge into one with v "2". The two
        // 200100 records merge into one whose v is the JSON array ["a","b"] in input order.
        JSONArray actions = ActionUploader.parseActions(file.toString());
        assertEquals(3, actions.length());
        assertEquals(100200, actions.getJSONObject(0).getInt("i"));
        assertEquals("kept", actions.getJSONObject(0).getString("v"));
        assertEquals(100100, actions.getJSONObject(1).getInt("i"));
        assertEquals("2", actions.getJSONObject(1).getString("v"));
        assertEquals(200100, actions.getJSONObject(2).getInt("i"));
        assertEquals(new JSONArray().put("a").put("b").toString(), actions.getJSONObject(2).getString("v"));
    }

    @Test
    public void failedPostKeepsTheArchiveForTheNextFlush() throws Exception {
        // Lets any upload still running end first, so this flush is not skipped by a set sending
        // flag.
        waitForUploadToEnd();
        AppHost.serversDown();
        ActionUploader.writeAction(context, 100070, null, false);
        ActionUploader.flush(context, true);
        waitForUploadToEnd();
        File folder = context.getFileStreamPath(StatConfig.FOLDER_NAME);
        // The failed post leaves exactly one archived file in the folder.
        assertEquals(1, folder.listFiles().length);

        // stub() points stub.port back at the stub server and resets static state, so the next
        // flush reaches it.
        AppHost.stub();
        ActionUploader.flush(context, true);
        waitForReport(100070);
        final File sent = folder;
        // After the report arrives, the folder is polled until the sent archive is gone.
        AppHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent.listFiles().length == 0;
            }
        }, 10000);
    }

    @Test
    public void installReferrerBroadcastIsStored() {
        // setPackage limits the broadcast to this app, and the referrer extra is what gets stored.
        context.sendBroadcast(new Intent(StatReceiver.GOOGLE_ACTION_INSTALL_REFERRER).setPackage(context.getPackageName())
                .putExtra("referrer", "utm_source=test"));
        AppHost.idleFor(10);
        assertEquals("utm_source=test", StatPrefs.getReferrer(context));

        // With no referrer extra, the stored value becomes organic, replacing the earlier one.
        context.sendBroadcast(new Intent(StatReceiver.GOOGLE_ACTION_INSTALL_REFERRER).setPackage(context.getPackageName()));
        AppHost.idleFor(10);
        assertEquals("organic", StatPrefs.getReferrer(context));
    }
}
