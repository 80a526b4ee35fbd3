package com.talrabex.android.input.simeji.theme.template;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the keyboard's reply to an apply broadcast and hands it to the listener, if one is set.
 */
public class ThemeBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static, so one listener serves every receiver instance; a new setListener replaces the last
     * one.
     */
    private static IntentCallback listener;

    public static void setListener(IntentCallback callback) {
        listener = callback;
    }

    public static void clearListener() {
        listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a listener the reply is dropped.
        if (listener != null) {
            listener.handleIntent(intent);
        }
    }
}
