/*
 * Switches one dialog between two states. startApplying shows the spinner and a waiting text, and
 * showResult hides the spinner and shows the applied package's icon and label. The three views are
 * looked up once in the constructor, so both methods need the dialog_applying layout to hold all
 * three ids.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;

/**
 * Shows that a package is being applied to the keyboard, then which package was applied.
 */
public class ApplyingDialog extends Dialog {
    private View progress;
    private ImageView icon;
    private TextView text;

    public ApplyingDialog(Activity activity) {
        super(activity, R.style.NoTitlePopupDialog);
        setContentView(R.layout.dialog_applying);
        progress = findViewById(R.id.applying_progress);
        icon = (ImageView) findViewById(R.id.applying_icon);
        text = (TextView) findViewById(R.id.applying_text);
    }

    public void startApplying() {
        progress.setVisibility(View.VISIBLE);
        // Hides any icon left from an earlier showResult, so one dialog can be reused for the next
        // apply.
        icon.setVisibility(View.GONE);
        text.setText(R.string.applying_text);
    }

    /**
     * Shows the name and icon of the package that packageContext belongs to.
     */
    public void showResult(Context packageContext, boolean animate) {
        // Label and icon come from packageContext's own application info, so they name the package
        // that was applied, not this app.
        CharSequence name = packageContext.getApplicationInfo().loadLabel(packageContext.getPackageManager());
        progress.setVisibility(View.GONE);
        icon.setImageDrawable(packageContext.getApplicationInfo().loadIcon(packageContext.getPackageManager()));
        icon.setVisibility(View.VISIBLE);
        // The string is taken from the dialog's context, and the label fills the placeholder in
        // applied_text.
        text.setText(getContext().getString(R.string.applied_text, name));
    }
}
