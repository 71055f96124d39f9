/*
 * Stand-in for the permission dialog library's PermissionHelper, written from this project's callers
 * on top of Android's runtime permissions.
 */
package com.sonymobile.permissiondialog.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Checks and requests runtime permissions.
 */
public class PermissionHelper {

    private final Context mContext;

    public PermissionHelper(Context context) {
        mContext = context;
    }

    public boolean isPermissionGranted(String permission) {
        return mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean showPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public void requestPermissions(Activity activity, int requestCode, String... permissions) {
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * The intent that opens an app's page in the phone's settings.
     */
    public Intent createSettingAppInfoViewIntent(String packageName) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
    }
}
