/*
 * Full-screen dialog telling the user that a companion app is needed, with one action chosen by
 * mode: 1 download it, 2 switch to it, 3 update it. The message fills in the target's name and the
 * app's label, which is read from the package manager. The install button sends a mode-specific
 * statistic, then opens the market page or launches the app. The close button sends its own
 * statistic. Every click, handled or not, dismisses.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;
import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.fragment.ThemeMainFragment;
import com.talrabex.android.input.simeji.theme.util.MarketLauncher;
import com.talrabex.android.input.simeji.theme.util.SimejiUtil;
import com.talrabex.android.input.simeji.theme.util.statistic.StatisticManager;

public class InstallPopupDialog extends Dialog {

    private String targetName = "";
    /**
     * Modes other than 1, 2 and 3 leave the text and button label unset, and the install button
     * then only dismisses.
     */
    private int mode = 0;

    private ImageView popupImage;
    private ImageView closeButton;
    private Button installButton;
    /**
     * Used both to read the app label and, in mode 2, as the app to launch.
     */
    private String packageName;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isActionButtonClicked(v, R.id.action_install)) {
                if (mode == 2) {
                    Context context = v.getContext();
                    // Mode 2 launches the installed app by package, passing the main fragment's
                    // arguments.
                    SimejiUtil.launchApp(context, ThemeMainFragment.buildArguments(context), packageName);
                    StatisticManager.send(100010);
                } else if (mode == 3) {
                    // Modes 3 and 1 open the same market page and differ only in the statistic
                    // they send.
                    StatisticManager.send(100011);
                    MarketLauncher.openDefaultMarketPage(getContext());
                } else if (mode == 1) {
                    StatisticManager.send(100004);
                    MarketLauncher.openDefaultMarketPage(getContext());
                }
            } else if(isActionButtonClicked(v, R.id.action_no)){
                StatisticManager.send(100005);
            }
            // Any click, including one on the background, closes the dialog
            dismiss();
        }
    };

    public InstallPopupDialog(final Context context, final String targetName, final int mode, String packageName) {
        super(context, R.style.NoTitleDialog);
        this.targetName = targetName;
        this.mode = mode;
        this.packageName = packageName;
        // Views are built in the constructor, so the dialog is complete before show.
        setupViews();
    }

    private void setupViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_install_popup_inter, null);
        closeButton = (ImageView) view.findViewById(R.id.action_no);
        installButton = (Button) view.findViewById(R.id.action_install);
        closeButton.setOnClickListener(clickListener);
        installButton.setOnClickListener(clickListener);
        popupImage = (ImageView) view.findViewById(R.id.install_popup_img);
        TextView text = (TextView) view.findViewById(R.id.text_desc);
        Resources res = getContext().getResources();
        popupImage.setImageDrawable(res.getDrawable(R.drawable.install_popup_window_img));

        String apkName = "Facemoji Keyboard";
        try {
            // Any failure, such as a package that is not installed, keeps the default label.
            apkName = String.valueOf(App.instance.getPackageManager().getApplicationLabel(App.instance.getPackageManager().getApplicationInfo(this.packageName, 0)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String message;
        switch (mode) {
            case 3:
                message = "Your "+ apkName + " is too old. Please download the newest version to activate this XXX .";
                // replace swaps every XXX. For example, in mode 1 with target theme and label L,
                // the text becomes: This theme supports only L. Download L to activate it now.
                message = message.replace("XXX", targetName);
                installButton.setText("Update Now");
                text.setText(message);
                break;
            case 1:
                message = "This XXX supports only "+ apkName + ". Download "+ apkName + " to activate it now.";
                message = message.replace("XXX", targetName);
                installButton.setText("Download");
                text.setText(message);
                break;
            case 2:
                message="This XXX supports only "+apkName+". Switch to "+apkName+" now.";
                message = message.replace("XXX", targetName);
                installButton.setText("Active Now");
                text.setText(message);
                break;
        }
        view.setOnClickListener(clickListener);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // addContentView with MATCH_PARENT stretches the layout over the whole dialog window.
        addContentView(view, layoutParams);
    }

    private boolean isActionButtonClicked(View view, int buttonId){
        // Matches by view id only, so any view sharing a button's id counts as that button.
        return view.getId() == buttonId;
    }
}
