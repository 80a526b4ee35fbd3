/*
 * Tells whether the calling thread is the thread of Android's main Looper.
 */
package com.welvetor.utils;

import android.os.Looper;



public class ThreadUtils {
    private static final String TAG = "f";




    public static boolean isMainThread(){
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }



}
