/*
 * Stand-in for the watch extension library's DeviceInfoHelper, written from this project's callers:
 * it decides from the device facts that a host gave with its registration request, which
 * ExtensionService keeps.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the library knows of the hosts' devices.
 */
public final class DeviceInfoHelper {

    /**
     * The preferences where ExtensionService keeps each host's device facts.
     */
    public static final String HOST_PREFERENCES = "extension_hosts";

    private static final int SMART_WATCH_2_CONTROL_API = 2;

    private static final int SMART_WATCH_2_WIDTH = 220;

    private static final int SMART_WATCH_2_HEIGHT = 176;

    private DeviceInfoHelper() {
    }

    /**
     * True when the host registered with control API level 2 or more and the 220 x 176 display of a
     * SmartWatch 2.
     */
    public static boolean isSmartWatch2ApiAndScreenDetected(Context context,
            String hostAppPackageName) {
        SharedPreferences hosts = context.getSharedPreferences(HOST_PREFERENCES,
                Context.MODE_PRIVATE);
        return hosts.getInt(hostAppPackageName + ".controlApi", 0) >= SMART_WATCH_2_CONTROL_API
                && hosts.getInt(hostAppPackageName + ".width", 0) == SMART_WATCH_2_WIDTH
                && hosts.getInt(hostAppPackageName + ".height", 0) == SMART_WATCH_2_HEIGHT;
    }
}
