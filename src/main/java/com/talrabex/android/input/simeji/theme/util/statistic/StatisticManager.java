/*
 * Records statistic events by id, either sending each one at once as an intent to StatReceiver or,
 * while a batch is open, collecting them as JSON actions and sending them together. Batches nest
 * through a shared depth counter, so startBatch and endBatch must be paired, and the outermost
 * endBatch flushes. A lock guards the shared array, which is also flushed once it holds 100
 * entries.
 */
package com.talrabex.android.input.simeji.theme.util.statistic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sdk.download.core.network.NetworkHelper;
import com.talmetec.sdk.core.stat.ActionUploader;
import com.talmetec.sdk.core.stat.StatReceiver;
import com.talrabex.android.input.simeji.theme.App;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticManager {

    public static void startBatch() {
        depth.incrementAndGet();
    }

    public static void endBatch() {
        // An endBatch without a matching startBatch pushes depth below zero, and the flush is
        // skipped.
        if (depth.decrementAndGet() == 0) {
            flushBatch();
        }
    }

    public static void send(int id) {
        sendStatistic(id, null);
    }

    /**
     * Example: id 99999 is dropped, while 100006 is queued during a batch or sent alone otherwise.
     */
    public static void sendStatistic(int id, String extra) {
        // ids below 100000 are not reported
        if (id < 100000) {
            return;
        }

        if (isBatching()) {
            addToBatch(id, extra);
        } else {
            sendSingle(id, extra);
        }
    }

    public static void sendStatisticAction(Context context) {
        StatReceiver.handleIntent(context, new Intent("com.baidu.simeji.common.push.SEND_ACTION_STATISTIC"));
    }

    /**
     * The pending batch is always written; only the final send action waits for Wi-Fi, unless
     * force is true.
     */
    public static void flushStatistic(Context context, boolean force) {
        flushBatch();
        if (!force && !NetworkHelper.isWifiConnected(context)) {
            return;
        }
        sendStatisticAction(context);
    }

    private static boolean isBatching() {
        return depth.get() > 0;
    }

    /**
     * Actions that ActionUploader cannot create are dropped. flushBatch takes the lock this method
     * already holds, which ReentrantLock allows.
     */
    private static void addToBatch(int id, String extra) {
        final JSONObject action = ActionUploader.createAction(id, extra, shouldIgnoreTime(id));
        if (action == null) {
            return;
        }
        lock.lock();
        try {
            // a full batch is sent before a new one is started
            if (batch != null && batch.length() >= 100) {
                flushBatch();
            }
            if (batch == null) {
                batch = new JSONArray();
            }
            batch.put(action);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Swaps the batch out under the lock and sends it after releasing the lock, so sending does
     * not block threads that are adding events.
     */
    private static void flushBatch() {
        final JSONArray pending;
        lock.lock();
        pending = batch;
        batch = null;
        lock.unlock();
        if (pending != null) {
            sendBatch(pending);
        }
    }

    private static void sendBatch(JSONArray batch) {
        final Intent intent = new Intent("com.baidu.simeji.common.push.ACTION.WRITE_BATCH_STATISTIC");
        intent.putExtra("statistic_extra", batch.toString());
        StatReceiver.handleIntent(App.instance, intent);
    }

    private static void sendSingle(int id, String extra) {
        final Intent intent = new Intent("com.baidu.simeji.common.push.ACTION.WRITE_STATISTIC");
        intent.putExtra("statistic_id", id);
        if (!TextUtils.isEmpty(extra)) {
            intent.putExtra("statistic_extra", extra);
        }
        if (shouldIgnoreTime(id)) {
            intent.putExtra("ignore_time", true);
        }
        StatReceiver.handleIntent(App.instance, intent);
    }

    private static boolean shouldIgnoreTime(int id) {
        return false;
    }

    private static final ReentrantLock lock = new ReentrantLock();

    private static final AtomicInteger depth = new AtomicInteger();

    private static JSONArray batch;
}
