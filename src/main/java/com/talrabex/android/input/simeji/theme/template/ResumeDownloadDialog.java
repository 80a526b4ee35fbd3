/*
 * Popup asking whether to resume a pending download, naming its app in the message. The chosen
 * button is reported to the ResumeListener as true for resume or false for cancel.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;

public class ResumeDownloadDialog extends Dialog {

    private ResumeListener listener;
    private TextView resumeText;
    private TextView cancelButton;
    private TextView resumeButton;

    /**
     * Clicks are ignored when there is no listener, and the dialog does not dismiss itself here.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            int id = v.getId();
            if (id == R.id.resume) {
                if (listener == null) {
                    return;
                }
                listener.onResult(true);
            } else if (id == R.id.cancel) {
                if (listener == null) {
                    return;
                }
                listener.onResult(false);
            }
        }
    };

    public ResumeDownloadDialog(final Context context, final ResumeListener listener, DownloadManager.DownloadMeta downloadMeta) {
        super(context, R.style.NoTitlePopupDialog);
        setContentView(R.layout.layout_resume_download_dialog);
        cancelButton = (TextView) findViewById(R.id.cancel);
        resumeButton = (TextView) findViewById(R.id.resume);
        cancelButton.setOnClickListener(clickListener);
        resumeButton.setOnClickListener(clickListener);
        this.listener = listener;
        this.resumeText = (TextView) findViewById(R.id.resume_text);
        String text = getContext().getResources().getString(R.string.resume_download_text);
        // downloadMeta must be non-null, since its appName is read here.
        text = fillPlaceholder(text, downloadMeta.appName);
        resumeText.setText(text);
    }

    /**
     * Replaces only the first XXX, and returns the text unchanged for empty or null data. For
     * example, Resume XXX? with data A gives Resume A?, but a second XXX would stay.
     */
    public String fillPlaceholder(String text, String data) {
        if (!TextUtils.isEmpty(data) && text.contains("XXX")) {
            int index = text.indexOf("XXX");
            String head = text.substring(0, index);
            String tail = text.substring(index + "XXX".length(), text.length());
            text = head + data + tail;
        }
        return text;
    }

    public interface ResumeListener {
        void onResult(boolean download);
    }
}
