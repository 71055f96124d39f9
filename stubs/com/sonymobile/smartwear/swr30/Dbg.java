/*
 * Stand-in for the band library's Dbg logger, written from this project's callers.
 */
package com.sonymobile.smartwear.swr30;

import android.util.Log;

/**
 * Logging of the band library.
 */
public final class Dbg {

    private Dbg() {
    }

    public static void d(String message) {
        Log.d("SWR30", message);
    }
}
