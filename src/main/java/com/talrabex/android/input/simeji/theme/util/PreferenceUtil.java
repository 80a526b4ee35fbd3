/*
 * Thin wrappers over the default SharedPreferences file: each writer puts one key and saves it,
 * and each reader returns the stored value or the given default.
 */
package com.talrabex.android.input.simeji.theme.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.talrabex.android.input.simeji.theme.App;

public class PreferenceUtil {

    public static void setAppFirstStart() {

        // Stores false under APP_FIRST_START using the App.instance context rather than a
        // caller-supplied one.
        putBoolean(App.instance, "APP_FIRST_START", false);
    }

    public static void putInt(Context context, String key, int value) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // If no preferences object is returned, the value is not written and no error is raised.
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            // apply() saves in the background without reporting a result; below SDK 14 the
            // blocking commit() is used instead, and putString and putBoolean follow the same
            // pattern.
            if (Build.VERSION.SDK_INT >= 14) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    public static void putString(Context context, String key, String value) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            if (Build.VERSION.SDK_INT >= 14) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    public static void putBoolean(Context context, String key, boolean value) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value);
            if (Build.VERSION.SDK_INT >= 14) {
                editor.apply();
            } else {
                editor.commit();
            }

        }
    }

    /**
     * Returns defValue both when the key is absent and when no preferences object exists; a key
     * stored with another type makes getInt throw ClassCastException.
     */
    public static int getInt(Context context, String key, int defValue) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp != null) {
            return sp.getInt(key, defValue);
        }
        return defValue;
    }

    /**
     * Same fallback rules as getInt, applied to string values.
     */
    public static String getString(Context context, String key, String defValue) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp != null) {
            return sp.getString(key, defValue);
        }
        return defValue;
    }
}
