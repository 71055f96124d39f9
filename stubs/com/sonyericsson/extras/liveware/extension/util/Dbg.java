/*
 * Stand-in for the watch extension library's Dbg logger, written from this project's callers.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.util.Log;

/**
 * Logging of the watch extension library.
 */
public final class Dbg {

    private static final String LOG_TAG = "ExtensionUtils";

    private Dbg() {
    }

    public static void e(String message, Throwable throwable) {
        Log.e(LOG_TAG, message, throwable);
    }
}
