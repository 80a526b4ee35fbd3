/*
 * Sends an image with an optional caption to the package com.whatsapp. For "type_link" data,
 * sendImage attaches the file from the image entry as EXTRA_STREAM, adds text and link as
 * EXTRA_TEXT, and starts the intent. handle returns true even when no image was present.
 */
package com.talrabex.android.input.simeji.theme.share.target;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talrabex.android.input.simeji.theme.share.ShareData;
import com.talrabex.android.input.simeji.theme.util.SimejiUtil;

import java.io.File;

public class WhatsAppShare extends ShareHandler {

    public WhatsAppShare(Context context) {
        super(context);
    }

    private void sendImage(ShareData shareData) {
        String imagePath = shareData.get("image");
        String link = shareData.get("link");
        String text = shareData.get("text");
        // Unlike the text-only handlers, this one requires the image: with no image path nothing
        // is sent, even if a link is set.
        if (!TextUtils.isEmpty(imagePath)) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("image/png");
            i.setPackage("com.whatsapp");
            i.putExtra(Intent.EXTRA_STREAM, SimejiUtil.getFileUri(new File(imagePath)));
            // The link is appended only to non-empty text, so "Hi" and "L" give "Hi L", while a
            // link with no text is left out.
            if (!TextUtils.isEmpty(text)) {
                if (!TextUtils.isEmpty(link)) {
                    text += (" " + link);
                }
                i.putExtra(Intent.EXTRA_TEXT, text);
            }
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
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
