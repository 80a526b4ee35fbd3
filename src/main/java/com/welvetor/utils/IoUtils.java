package com.welvetor.utils;

import java.io.Closeable;

public class IoUtils {

    /**
     * Same as closeQuietly: errors from close are swallowed.
     */
    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeQuietly(Closeable closeable) {
        // null is accepted, so a finally block can close a stream whose opening failed.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // nothing to do: the stream is given up either way
        }
    }
}
