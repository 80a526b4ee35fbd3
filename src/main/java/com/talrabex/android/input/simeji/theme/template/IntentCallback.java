/*
 * Callback that receives an Intent for its implementer to act on.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.content.Intent;

public interface IntentCallback {
    void handleIntent(Intent intent);
}
