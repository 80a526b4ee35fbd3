/*
 * The button starts the download through the DownloadManager singleton and registers this dialog
 * as its progress listener. onProgress then drives the bar. On failure it re-enables the button.
 * At 100 it marks the constructor's meta with status 2, saves it, hands localPath to the installer
 * and closes the dialog.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;
import com.talrabex.android.input.simeji.theme.util.SimejiUtil;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Offers to download an APK, follows the download's progress and hands the finished file to the
 * installer.
 */
public class DownloadDialog extends Dialog implements DownloadManager.ProgressListener {
    private DownloadManager.DownloadMeta meta;
    private ProgressBar progressBar;
    private Button downloadButton;

    public DownloadDialog(Activity activity, final DownloadManager.DownloadMeta meta) {
        super(activity, R.style.NoTitlePopupDialog);
        this.meta = meta;
        setContentView(R.layout.dialog_download);
        ((TextView) findViewById(R.id.download_title)).setText(meta.appName);
        ImageLoader.setImageFromUrl(meta.previewUrl, (SimpleDraweeView) findViewById(R.id.download_preview));
        progressBar = (ProgressBar) findViewById(R.id.download_progress);
        downloadButton = (Button) findViewById(R.id.download_button);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while a download runs, so a second tap cannot start another one; only a
                // failure report in onProgress enables it again.
                downloadButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                DownloadManager manager = DownloadManager.getInstance();
                // The listener is set before startDownload, so reports made as soon as the
                // download starts reach this dialog.
                manager.setProgressListener(DownloadDialog.this);
                manager.startDownload(meta);
                // Stores the meta that the manager kept, so a later start offers to resume it.
                manager.saveMeta(manager.getMeta());
            }
        });
    }

    @Override
    public void onProgress(double percent) {
        // A negative percent is the failure signal: the bar is hidden and the button offers
        // another try under the failed text.
        if (percent < 0) {
            progressBar.setVisibility(View.GONE);
            downloadButton.setEnabled(true);
            downloadButton.setText(R.string.download_failed);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // The cast truncates fractions, so 99.7 shows as 99.
        progressBar.setProgress((int) percent);
        // Any report of 100 or more completes the download. The meta is saved with its new status
        // before the installer starts and the dialog is dismissed.
        if (percent >= 100) {
            meta.status = 2;
            DownloadManager.getInstance().saveMeta(meta);
            SimejiUtil.installApk(getContext(), meta.localPath);
            dismiss();
        }
    }
}
