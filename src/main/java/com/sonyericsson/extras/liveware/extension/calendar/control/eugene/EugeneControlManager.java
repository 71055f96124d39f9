/*
 * Chooses the first screen shown on the watch: the landing screen when READ_CALENDAR has been
 * granted, otherwise the permission prompt. It also sets the auto-stop mode after the superclass
 * start, and reports the display dimensions as dimension resource ids.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control.eugene;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import com.sonyericsson.extras.liveware.extension.calendar.control.R;
import com.sonyericsson.extras.liveware.extension.calendar.control.application.ApplicationData;
import com.sonyericsson.extras.liveware.extension.calendar.control.eugene.companion.ControlManager;
import com.sonymobile.permissiondialog.manager.PermissionHelper;

public class EugeneControlManager extends ControlManager {

    public EugeneControlManager(Context context, String pluginId, Messenger messenger) {
        super(context, pluginId, messenger);
    }

    @Override
    public void onStart() {
        super.onStart();
        setAutoStopMode(1);
    }

    @Override
    public Intent getIntialControl() {
        Intent initialControl;

        // The permission is checked on every call rather than cached.
        PermissionHelper helper = new PermissionHelper(ApplicationData.getAppContext());

        if (helper.isPermissionGranted(Manifest.permission.READ_CALENDAR)) {
            initialControl = new Intent(getContext(), EugeneControlLanding.class);
        } else {
            initialControl = new Intent(getContext(), EugenePermission.class);
        }
        return initialControl;
    }

    @Override
    public int getDisplayLongest() {
        // Returns a dimension resource id, not a pixel size; getDisplayShortest works the same
        // way.
        return R.dimen.swr30_display_size_longest;
    }

    @Override
    public int getDisplayShortest() {
        return R.dimen.swr30_display_size_shortest;
    }

    @Override
    public void onBatteryStatus(boolean isPlugged, int level) {
        super.onBatteryStatus(isPlugged, level);
    }

}
