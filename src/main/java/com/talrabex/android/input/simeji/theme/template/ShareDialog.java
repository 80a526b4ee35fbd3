/*
 * Dialog of share buttons for several messaging apps, with an optional banner image. A click maps
 * the button id to a target package. It then shares through SkinShare when key_package_type is 0,
 * or through ShareHelper otherwise, sends two statistics and dismisses.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;
import com.talrabex.android.input.simeji.theme.components.ShareHelper;
import com.talrabex.android.input.simeji.theme.share.SkinShare;
import com.talrabex.android.input.simeji.theme.util.SimejiUtil;
import com.talrabex.android.input.simeji.theme.util.statistic.StatisticManager;

public class ShareDialog extends Dialog {
    /**
     * Construction context, used for the banner lookup; the click handler uses getContext()
     * instead.
     */
    private Context context;

    public ShareDialog(final Context context){
        super(context, R.style.NoTitleDialog);
        this.context = context;
        setupViews();
    }

    private void setupViews() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_sticker_share_popup, null);

        ShareHelper.bindShareButtons(view, shareClickListener);

        // Image
        // The banner is optional; getIdentifier returns 0 when the drawable is absent, leaving the
        // default image.
        int id = context.getResources().getIdentifier("apk_banner_preview", "drawable", context.getPackageName());
        if(id >0){
            ImageView image = (ImageView) view.findViewById(R.id.popup_img);
            image.setImageResource(id);
        }
        // The backdrop shares this listener, so tapping it runs the share flow with no matching id
        // and therefore no specific package.
        view.setOnClickListener(shareClickListener);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(view, layoutParams);
    }

    private final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Stays null for any id not listed below, including the backdrop's.
            String packageName = null;
            Context context = getContext();
            int id = v.getId();
            if (id == R.id.share_fb) {
                packageName = "com.facebook.katana";

            } else if (id == R.id.share_twitter) {
                packageName = "com.twitter.android";

            } else if (id == R.id.share_snapchat) {
                packageName = "com.snapchat.android";

            } else if (id == R.id.share_messenger) {
                packageName = "com.facebook.orca";

            } else if (id == R.id.share_skype_polaris) {
                packageName = "com.skype.polaris";

            } else if (id == R.id.share_skype_raider) {
                packageName = "com.skype.raider";

            } else if (id == R.id.share_whatsapp) {
                packageName = "com.whatsapp";

            } else if (id == R.id.share_ins) {
                packageName = "com.instagram.android";

            } else if (id == R.id.share_kik) {
                packageName = "kik.android";

            }
            // 0 picks the skin share route; any other value picks the per-app route.
            int type = SimejiUtil.getMetaDataInt(context, "key_package_type");
            if(type ==0){
                if(packageName == null){
                    // Only the skin route gets a fallback name; the other route is called with
                    // null when nothing matched.
                    packageName = "PACKAGE_MORE";
                }
                SkinShare.shareSkin(context, packageName);
            } else {
                ShareHelper.shareToApp(context, packageName);
            }
            // The first statistic logs an empty string when there is no package; the second passes
            // the package, possibly null, to getAppDisplayName.
            StatisticManager.sendStatistic(200009, packageName != null ? packageName : "");
            StatisticManager.sendStatistic(200006, ShareHelper.getAppDisplayName(packageName));
            // Every click ends with dismissal, whichever route ran.
            dismiss();
        }
    };
}
