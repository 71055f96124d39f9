/*
 * Stand-in for the watch extension library's ExtensionUtils, written from this project's callers.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.content.Context;

/**
 * Helpers of the watch extension library.
 */
public final class ExtensionUtils {

    private ExtensionUtils() {
    }

    /**
     * The URI a host uses to load one of the extension's resources, such as an icon.
     *
     * @param context The extension's context.
     * @param resourceId The resource id.
     * @return The android.resource URI of the resource.
     */
    public static String getUriString(Context context, int resourceId) {
        return "android.resource://" + context.getPackageName() + "/" + resourceId;
    }
}
