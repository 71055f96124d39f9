/*
 * Stand-in for the permission dialog library's PermissionFactory, written from this project's
 * callers.
 */
package com.sonymobile.permissiondialog.factory;

import android.content.Context;

import com.sonymobile.permissiondialog.model.Permission;

/**
 * Makes the permissions that the dialogs show.
 */
public class PermissionFactory {

    public PermissionFactory(Context context) {
    }

    public Permission[] makePermissionArray(String... permissions) {
        Permission[] result = new Permission[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            result[i] = new Permission(permissions[i]);
        }
        return result;
    }
}
