/*
 * Receives the data a loader delivers, once per delivered result.
 */
package com.talrabex.android.input.simeji.theme.data.callback;

public interface DataCallback<DATA> {
    void onData(DATA data);
}
