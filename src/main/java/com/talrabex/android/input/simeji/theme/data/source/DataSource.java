package com.talrabex.android.input.simeji.theme.data.source;

/**
 * Retrieve data
 *
 * @param <DATA> Data type
 */
public interface DataSource<DATA> {
    /**
     * Called on whatever thread the loader runs it on, possibly a background thread.
     */
    DATA get();
}
