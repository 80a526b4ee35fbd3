/*
 * Parses the text from the wrapped source as a JSON array, returning null for null or malformed
 * text.
 */
package com.talrabex.android.input.simeji.theme.data.transform;

import com.talrabex.android.input.simeji.theme.data.source.DataSource;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayParser extends TransformSource<String, JSONArray> {
    public JsonArrayParser(DataSource<String> source) {
        super(source);
    }

    @Override
    protected JSONArray transform(String data) {
        JSONArray array = null;

        if (data != null) {
            try {
                // A JSON object or an empty string throws here, so the caller sees null rather
                // than an error.
                array = new JSONArray(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return array;
    }
}
