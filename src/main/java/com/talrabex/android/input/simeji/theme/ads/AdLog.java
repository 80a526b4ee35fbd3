/*
 * Holds a tag constant and a log method whose body is empty.
 */
package com.talrabex.android.input.simeji.theme.ads;

public class AdLog {
    public static final String TAG = "b";

    public static void log(String msg) {
    }
}
