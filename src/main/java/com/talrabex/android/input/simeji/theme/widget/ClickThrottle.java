package com.talrabex.android.input.simeji.theme.widget;

public class ClickThrottle {
    /**
     * Shared by every caller in the process, so a click anywhere throttles the next click
     * everywhere.
     */
    private static long lastClickTime;

    // True when called again within one second of the last accepted call.
    public static synchronized boolean isRapidClick() {
        long currentTimeMillis = System.currentTimeMillis();
        long minInterval = 1000L;
        // abs() also treats a clock set backwards by under a second as a rapid click.
        if (Math.abs(currentTimeMillis - lastClickTime) < minInterval) {
            return true;
        }
        lastClickTime = currentTimeMillis;
        return false;
    }
}
