package com.talrabex.android.input.simeji.theme.share;

/**
 * Passed along with a share; no callback is made on it yet.
 */
public interface ShareListener {
}
