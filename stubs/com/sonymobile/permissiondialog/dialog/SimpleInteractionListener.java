/*
 * Stand-in for the permission dialog library's SimpleInteractionListener, written from this
 * project's callers.
 */
package com.sonymobile.permissiondialog.dialog;

/**
 * An InteractionListener that does nothing until a method is overridden.
 */
public abstract class SimpleInteractionListener implements InteractionListener {

    @Override
    public void onPermissionOkClicked(String... permissions) {
    }

    @Override
    public void onContinueToAppInfo(String... permissions) {
    }

    @Override
    public void onCancelled() {
    }
}
