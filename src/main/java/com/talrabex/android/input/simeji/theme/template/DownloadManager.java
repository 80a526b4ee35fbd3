/*
 * Keeps one pending package download. Its metadata is stored as JSON in shared preferences, loaded
 * once when the singleton is built, rewritten by saveMeta and blanked by clear. startDownload
 * compares the incoming metadata with the stored one, then either reports a file already on disk,
 * re-queues the same URL, ignores a different URL, or replaces invalid metadata, and hands the
 * request to NetworkHelper. Network callbacks reach one ProgressListener as values below 100, then
 * 100 on completion or -1 on error.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.text.TextUtils;

import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.util.PreferenceUtil;
import com.sdk.download.core.network.NetworkHelper;
import com.welvetor.utils.FileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager {
    private static DownloadManager instance;
    /**
     * Last request built by startDownload; resume re-queues it, and clear cancels and drops it.
     */
    private NetworkHelper.DownloadRequest download;
    /**
     * Null when App.instance was missing at construction, or after clear; otherwise the loaded,
     * saved or adopted metadata.
     */
    private DownloadMeta meta;
    private ProgressListener progressListener;
    private NetworkHelper.DownloadListener downloadListener = new NetworkHelper.DownloadListener() {
        @Override
        public void onStart(final NetworkHelper.DownloadRequest task) {
        }

        @Override
        public void onProgress(final NetworkHelper.DownloadRequest task, final double progress) {
            // 100 is reported by onComplete, once the file is at its final path.
            if (progressListener != null && progress < 100) {
                progressListener.onProgress(progress);
            }
        }

        @Override
        public void onComplete(final NetworkHelper.DownloadRequest task) {
            if (progressListener != null) {
                progressListener.onProgress(100);
            }
        }

        @Override
        public void onError(final NetworkHelper.DownloadRequest task) {
            if (progressListener != null) {
                progressListener.onProgress(-1);
            }
        }

        @Override
        public void onCancel(final NetworkHelper.DownloadRequest task) {
        }
    };

    private DownloadManager() {
        // Runs once per process; if the application object is not ready yet, meta stays null and
        // isValid returns false.
        loadMeta();
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private void loadMeta() {
        App context = App.instance;
        if (context == null) {
            return;
        }
        // A missing or malformed stored string leaves this empty meta, with null strings and
        // status 0. Only the JSONObject constructor can throw here, so parsing never stops
        // halfway.
        meta = new DownloadMeta();
        String metaStr = PreferenceUtil.getString(context, "sp_key_dm_meta_data", null);
        if (!TextUtils.isEmpty(metaStr)) {
            try {
                JSONObject json = new JSONObject(metaStr);
                meta.downloadUrl = json.optString("dm_key_download_url", null);
                meta.localPath = json.optString("dm_key_local_path", null);
                meta.packageName = json.optString("dm_key_package_name", null);
                meta.status = json.optInt("dm_key_status", 0);
                meta.appName = json.optString("dm_key_app_name", null);
                meta.previewUrl = json.optString("dm_key_preview_img_url", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void cancelDownload() {
        if (download != null) {
            NetworkHelper.cancelTask(download);
        }
    }

    public void saveMeta(DownloadMeta newMeta) {
        App context = App.instance;
        if (context == null) {
            return;
        }
        this.meta = newMeta;
        JSONObject json = new JSONObject();
        try {
            json.put("dm_key_app_name", newMeta.appName);
            json.put("dm_key_download_url", newMeta.downloadUrl);
            json.put("dm_key_local_path", newMeta.localPath);
            json.put("dm_key_package_name", newMeta.packageName);
            json.put("dm_key_preview_img_url", newMeta.previewUrl);
            json.put("dm_key_status", newMeta.status);
            PreferenceUtil.putString(context, "sp_key_dm_meta_data", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public DownloadMeta getMeta() {
        return meta;
    }

    /**
     * The current meta takes precedence over the new one. While it is valid, only a request with
     * the same download URL proceeds, and a different URL returns without any callback. The new
     * meta is adopted only when the current one is invalid, and it is never persisted here.
     */
    public void startDownload(DownloadMeta newMeta) {
        if (isValid()) {
            if (meta != null && meta.matches(newMeta)) {
                if (meta.status == 1) {
                    String localPath = meta.localPath;
                    // Status 1 with the file on disk reports 100 at once and queues nothing; if
                    // the file is gone, it is downloaded again.
                    if (new File(localPath).exists()) {
                        if (progressListener != null) {
                            progressListener.onProgress(100);
                        }
                        return;
                    }
                    download = new NetworkHelper.DownloadRequest(null, downloadListener);
                } else {
                    download = new NetworkHelper.DownloadRequest(null, downloadListener);
                }
            } else {
                return;
            }
        } else {
            // The invalid meta's file is deleted before the new meta replaces it.
            if (meta != null && !TextUtils.isEmpty(meta.localPath)) {
                FileUtils.deleteFile(new File(meta.localPath));
            }
            this.meta = newMeta;
            download = new NetworkHelper.DownloadRequest(null, downloadListener);
        }
        // URL and path always come from newMeta, which in the matching branch has the same URL as
        // the current meta.
        download.url = newMeta.downloadUrl;
        download.path = newMeta.localPath;
        download.force = true;
        NetworkHelper.addTask(download);
    }

    public void resume() {
        if (download != null) {
            NetworkHelper.addTask(download);
        }
    }

    /**
     * Writes an empty string rather than removing the key; loadMeta treats that as absent and
     * gives an empty meta on the next start.
     */
    public void clear() {
        cancelDownload();
        this.download = null;
        this.meta = null;
        if (App.instance != null) {
            PreferenceUtil.putString(App.instance, "sp_key_dm_meta_data", "");
        }
    }

    public boolean isValid() {
        // For example, a meta with URL, path and package set but status 2 is invalid, so
        // startDownload replaces it.
        return meta != null && !TextUtils.isEmpty(meta.downloadUrl) && !TextUtils.isEmpty(meta.localPath) && !TextUtils.isEmpty(meta.packageName)
                && meta.status != 2;
    }

    public interface ProgressListener {
        void onProgress(double percent);
    }

    public static class DownloadMeta {
        public String downloadUrl;
        public String previewUrl;
        public String localPath;
        public String appName;
        public String packageName;
        public int status; //0, 1, 2

        /**
         * Compares download URLs only, so metas that differ just in name or preview still match; a
         * null URL on either side never matches.
         */
        public boolean matches(DownloadMeta other) {
            return other != null && other.downloadUrl != null && other.downloadUrl.equals(downloadUrl);
        }
    }
}
