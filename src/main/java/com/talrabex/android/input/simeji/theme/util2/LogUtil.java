/*
 * Passes debug messages straight to Android's Log at debug level.
 */
package com.talrabex.android.input.simeji.theme.util2;

import android.util.Log;

public class LogUtil {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
