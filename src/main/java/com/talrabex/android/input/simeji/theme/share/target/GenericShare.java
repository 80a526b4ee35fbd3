package com.talrabex.android.input.simeji.theme.share.target;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;
import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.share.ShareData;
import com.talrabex.android.input.simeji.theme.util.SimejiUtil;

import java.io.File;

public class GenericShare extends ShareHandler {

    public GenericShare(Context context) {
        super(context);
    }

    private void sendImage(ShareData shareData) {
        String imagePath = shareData.get("image");
        String text = shareData.get("text");
        String link = shareData.get("link");
        String packageName = shareData.get("package_name");
        // Nothing is sent without an image path, and a link without text is dropped, since it is
        // only ever appended to non-empty text.
        if (!TextUtils.isEmpty(imagePath)) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("image/*");
            // The "PACKAGE_MORE" marker leaves the intent unbound so any app can receive it;
            // further down, the intent is wrapped in a chooser titled by a string resource.
            if (!TextUtils.equals(packageName, "PACKAGE_MORE")) {
                i.setPackage(packageName);
            }
            i.putExtra(Intent.EXTRA_STREAM, SimejiUtil.getFileUri(new File(imagePath)));
            if (!TextUtils.isEmpty(text)) {
                if (!TextUtils.isEmpty(link)) {
                    text += (" " + link);
                }
                i.putExtra(Intent.EXTRA_TEXT, text);
            }
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            if (TextUtils.equals(packageName, "PACKAGE_MORE")) {
                Intent shareIntent = Intent.createChooser(i,
                    App.instance.getString(R.string.skin_keyboard_preview_share_title));
                // The chooser is a separate intent started from a plain Context, so it needs its
                // own FLAG_ACTIVITY_NEW_TASK; the flags on the inner intent do not carry over.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(shareIntent);
            } else {
                context.startActivity(i);
            }
        }
    }

    public boolean handle(ShareData shareData)
    {
        String type = shareData.get("type");
        switch (type)
        {
            case "type_link":
                sendImage(shareData);
                break;
        }
        return true;
    }
}
