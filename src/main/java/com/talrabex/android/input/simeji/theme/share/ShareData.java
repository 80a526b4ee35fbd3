package com.talrabex.android.input.simeji.theme.share;

/**
 * Named string values handed to a share target.
 */
public interface ShareData {
    String get(String name);

    /**
     * Pairs a value with a name that get can later look up.
     */
    void put(String name, String value);
}
