/*
 * Unwraps a server reply, passing on its data field only when errno is 0 and returning null
 * otherwise.
 */
package com.talrabex.android.input.simeji.theme.data.transform;

import com.talrabex.android.input.simeji.theme.data.source.DataSource;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrnoDataParser extends TransformSource<String, String> {
    public ErrnoDataParser(DataSource<String> source) {
        super(source);
    }

    @Override
    protected String transform(String body) {
        String data = null;

        if (body != null) {
            try {
                JSONObject json = new JSONObject(body);
                // A missing errno reads as -1 and fails the check. With errno 0 but no data field,
                // optString gives an empty string, which the later JSON parsers reject.
                if (json.optInt("errno", -1) == 0) {
                    data = json.optString("data");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return data;
    }
}
