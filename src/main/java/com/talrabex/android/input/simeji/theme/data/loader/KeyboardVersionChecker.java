/*
 * Fetches the minimum supported keyboard version in the background and stores it in preferences on
 * the main thread. scheduleVersionCheck submits a FetchMinVersionTask, which reads the server list
 * through a URL, errno and JSON array chain. That task then posts a StoreMinVersionTask, which
 * writes the value only when it differs from the cached one.
 */
package com.talrabex.android.input.simeji.theme.data.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.util.PreferenceUtil;
import com.talrabex.android.input.simeji.theme.util.SkinUrls;
import com.talrabex.android.input.simeji.theme.data.source.DataSource;
import com.talrabex.android.input.simeji.theme.data.source.UrlSource;
import com.talrabex.android.input.simeji.theme.data.transform.ErrnoDataParser;
import com.talrabex.android.input.simeji.theme.data.transform.JsonArrayParser;
import com.welvetor.utils.PriorityExecutor;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Check keyboard version
 */
public class KeyboardVersionChecker extends AsyncDataLoader<JSONArray> {

    /**
     * Check keyboard update version
     */
    public static synchronized void scheduleVersionCheck(Context context) {
        PriorityExecutor.getInstance().submit(new FetchMinVersionTask(context.getApplicationContext()), true);
    }

    private static DataSource<JSONArray> buildSource() {
        String url = SkinUrls.baseUrl + App.instance.getPackageName();
        // The chain yields null when the request fails, when errno is not 0, or when the data
        // field is not a JSON array.
        return new JsonArrayParser(new ErrnoDataParser(new UrlSource(url)));
    }

    public static class FetchMinVersionTask implements Runnable {

        private WeakReference<Context> contextRef;

        public FetchMinVersionTask(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void run() {
            // The context is weakly held; if it was collected, the check ends without fetching.
            if (contextRef.get() == null) {
                return;
            }

            final Context context = contextRef.get().getApplicationContext();

            // fetch the minimum supported keyboard version
            JSONArray array = buildSource().get();

            // app_version of the first entry is the minimum supported version
            if (array != null && array.length() > 0) {
                JSONObject first = array.optJSONObject(0);
                if (first != null) {
                    // A first entry without a usable app_version gives 0, which is then stored
                    // like any other value.
                    int minVersion = first.optInt("app_version", 0);

                    // The preference write is handed to the main thread; the store task holds only
                    // the application context.
                    new Handler(Looper.getMainLooper()).post(new StoreMinVersionTask(context, minVersion));
                }
            }
        }
    }

    public static class StoreMinVersionTask implements Runnable {

        private WeakReference<Context> contextRef;
        private int minVersion;

        public StoreMinVersionTask(Context context, int minVersion) {
            contextRef = new WeakReference<Context>(context);
            this.minVersion = minVersion;
        }

        @Override
        public void run() {
            if (contextRef.get() == null) {
                return;
            }

            Context context = contextRef.get().getApplicationContext();

            int cachedVersion = PreferenceUtil.getInt(context, "key_support_keyboard_min_version", 0);

            // An unchanged value is not written again; with 7 cached and 7 fetched, nothing is
            // written.
            if (minVersion == cachedVersion) {
                return;
            }

            // save result
            PreferenceUtil.putInt(context, "key_support_keyboard_min_version", minVersion);
        }
    }

}
