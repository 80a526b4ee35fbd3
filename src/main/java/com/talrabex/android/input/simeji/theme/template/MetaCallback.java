/*
 * Callback that receives the DownloadManager metadata of a download.
 */
package com.talrabex.android.input.simeji.theme.template;

public interface MetaCallback {
    void notifyListener(DownloadManager.DownloadMeta meta);
}
