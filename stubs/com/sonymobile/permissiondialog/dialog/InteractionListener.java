/*
 * Stand-in for the permission dialog library's InteractionListener, written from this project's
 * callers.
 */
package com.sonymobile.permissiondialog.dialog;

/**
 * What a permission dialog's buttons call.
 */
public interface InteractionListener {

    void onPermissionOkClicked(String... permissions);

    void onContinueToAppInfo(String... permissions);

    void onCancelled();
}
