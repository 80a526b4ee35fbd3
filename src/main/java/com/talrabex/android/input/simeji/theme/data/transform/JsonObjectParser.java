/*
 * Parses text from the wrapped source into a JSON object; null input or a parse error yields null,
 * and the error is only logged.
 */
package com.talrabex.android.input.simeji.theme.data.transform;

import com.talrabex.android.input.simeji.theme.data.source.DataSource;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectParser extends TransformSource<String, JSONObject> {

    public JsonObjectParser(DataSource<String> source) {
        super(source);
    }

    @Override
    protected JSONObject transform(String body) {
        if (body != null) {
            try {
                return new JSONObject(body);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
