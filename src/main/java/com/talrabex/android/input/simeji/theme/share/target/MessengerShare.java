/*
 * Sends a plain-text share to the package com.facebook.orca. Only "type_link" data is handled, and
 * handle returns true in every case, including when nothing is sent.
 */
package com.talrabex.android.input.simeji.theme.share.target;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talrabex.android.input.simeji.theme.share.ShareData;

public class MessengerShare extends ShareHandler {

    public MessengerShare(Context context) {
        super(context);
    }

    private void sendLink(ShareData shareData) {
        String text = shareData.get("text");
        String link = shareData.get("link");
        if (!TextUtils.isEmpty(link))
        {
            if (!TextUtils.isEmpty(text)) {
                // Text and link are joined by a single space, so "Hi" and "L" give "Hi L". The
                // link alone is used when text is empty, and no link means no intent.
                text += (" " + link);
            } else {
                text = link;
            }

            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.setPackage("com.facebook.orca");
            i.putExtra(Intent.EXTRA_TEXT, text);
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
                sendLink(shareData);
                break;
        }
        return true;
    }
}
