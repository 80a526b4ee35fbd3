/*
 * Keeps the single StatConfig for the stat package and persists upload state in the
 * "DasPreferences" shared preferences: the last action upload time, the install referrer and a
 * pending uu extra. The receiver and both uploaders read the config through the static field.
 */
package com.talmetec.sdk.core.stat;

import android.content.Context;

/**
 * preference配置持久化
 * 需要先调用{@link #init(StatConfig)}初始化
 */
public class StatPrefs {
    /**
     * Written only by init and read without locking by the uploaders and the receiver.
     */
    public static StatConfig config;
    private static boolean initialized = false;

    public static long getLastUploadTime(Context context){
        return context.getSharedPreferences("DasPreferences", Context.MODE_PRIVATE).getLong("last_upload_time", 0L);
    }

    /**
     * Throws when init has not run or was given null, which stops work before any upload needs the
     * config.
     */
    public static void checkInitialized() {
        if (config == null) {
            throw new RuntimeException();
        }
    }

    public static void setLastUploadTime(Context context,long time){
        // apply writes to disk in the background, but later reads through the same preferences see
        // the new value at once.
        context.getSharedPreferences("DasPreferences", Context.MODE_PRIVATE).edit().putLong("last_upload_time", time).apply();
    }

    public static void setReferrer(Context context, String referrer) {
        context.getSharedPreferences("DasPreferences", Context.MODE_PRIVATE).edit().putString("Referrer", referrer).apply();
    }

    /**
     * Only the first call takes effect; later calls, even with a different config, are ignored.
     */
    public static void init(StatConfig statConfig) {
        if (!initialized) {
            synchronized (StatPrefs.class) {
                if (!initialized) {
                    initialized = true;
                    config = statConfig;
                }
            }
        }
    }

    public static String getReferrer(Context context) {
        // "organic" is returned when no referrer was ever stored.
        return context.getSharedPreferences("DasPreferences", Context.MODE_PRIVATE).getString("Referrer", "organic");
    }

    public static void setUuExtra(Context context, String uuExtra){
        context.getSharedPreferences("DasPreferences", Context.MODE_PRIVATE).edit().putString("uu_extra",uuExtra).apply();
    }

    public static String getUuExtra(Context context){
        // The empty default means nothing is pending, and sendPendingUu then does nothing.
        return context.getSharedPreferences("DasPreferences", Context.MODE_PRIVATE).getString("uu_extra","");
    }

}
