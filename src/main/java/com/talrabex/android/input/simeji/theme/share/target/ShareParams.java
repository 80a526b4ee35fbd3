/*
 * Holds share fields as string pairs in a HashMap and implements ShareData, so the dispatcher and
 * the handlers read and rewrite the same object.
 */
package com.talrabex.android.input.simeji.theme.share.target;

import com.talrabex.android.input.simeji.theme.share.ShareData;

import java.util.HashMap;
import java.util.Map;

public class ShareParams implements ShareData {

    /**
     * The keys used are image, text, link, type and package_name. get returns null for an absent
     * key, and put replaces any existing value.
     */
    private Map<String, String> values = new HashMap<String, String>();

    @Override
    public String get(String name) {
        return values.get(name);
    }

    @Override
    public void put(String name, String value) {
        values.put(name, value);
    }

    /**
     * Each setter is shorthand for put under a fixed key.
     */
    public void setLink(String link) {
        values.put("link", link);
    }

    public void setText(String text) {
        values.put("text", text);
    }

    public void setImage(String image) {
        values.put("image", image);
    }

    public void setType(String type) {
        values.put("type", type);
    }
}
