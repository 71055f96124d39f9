/*
 * Receives permission-dialog requests as handler messages and shows them over an activity that it
 * holds only weakly, doing nothing once that activity is gone. processMessage dispatches on the
 * message code. Code 1 carries one permission and a request code and leads to an ask-permission
 * dialog or a continue dialog. Code 2 carries one or more permissions and always leads to a
 * continue dialog. The continue dialogs share one listener that opens the app's settings page, or
 * finishes the activity on cancel.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.sonymobile.permissiondialog.dialog.InteractionListener;
import com.sonymobile.permissiondialog.dialog.PermissionDialog;
import com.sonymobile.permissiondialog.dialog.SimpleInteractionListener;
import com.sonymobile.permissiondialog.factory.PermissionFactory;
import com.sonymobile.permissiondialog.manager.PermissionHelper;
import com.sonymobile.permissiondialog.model.Permission;
import com.sonymobile.permissiondialog.util.QueuableHandler;

import java.lang.ref.WeakReference;

/**
 * Class that extends the {@link QueuableHandler} and is used to show all
 * dialogs from the Permission library.
 */
public class DialogHandler extends QueuableHandler {
    /**
     * Held weakly so that queued messages do not keep a finished activity alive; every use
     * re-reads it and skips work when it is null.
     */
    private final WeakReference<Activity> mActivity;
    private final SimpleInteractionListener mGenericInteractionListener;
    private final PermissionHelper mPermissionHelper;


    /**
     * Creates the handler.
     * @param activity The activity that will be used for the dialog.
     * @param permissionHelper The permission helper.
     */
    public DialogHandler(Activity activity, PermissionHelper permissionHelper) {
        mActivity = new WeakReference<>(activity);
        // The callbacks read mPermissionHelper only when they fire, so assigning that field after
        // this listener is created still gives them the helper.
        mGenericInteractionListener = new SimpleInteractionListener() {

            @Override
            public void onContinueToAppInfo(String... permissions) {
                Activity activity = mActivity.get();
                if (activity != null) {
                    // Sends the user to this app's details screen in system settings, where the
                    // listed permissions can be granted by hand.
                    Intent intent = mPermissionHelper.createSettingAppInfoViewIntent(activity.getPackageName());
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onCancelled() {
                Activity activity = mActivity.get();
                if (activity != null) {
                    activity.finish();
                }
            }
        };
        mPermissionHelper = permissionHelper;
    }

    @Override
    protected boolean storeMessage(Message message) {
        // Answers true for every message, whatever its code or payload.
        return true;
    }

    @Override
    protected void processMessage(Message msg) {
        Activity activity = mActivity.get();
        if (activity != null) {
            switch (msg.what) {
                // Permission rationale dialog
                case 1: {
                    // String.valueOf turns a null payload into the text "null" instead of
                    // throwing; arg1 carries the request code.
                    String permission = String.valueOf(msg.obj);
                    int requestCode = msg.arg1;
                    showPermissionRationaleDialog(requestCode, permission);
                    break;
                }
                // Continue to settings dialog
                case 2: {
                    String[] permissions;
                    // Accepts either an array or a single String, wrapping the latter in a
                    // one-element array so both shapes reach the same dialog.
                    if (msg.obj instanceof String[]) {
                        permissions = (String[]) msg.obj;
                    } else {
                        permissions = new String[] { (String) msg.obj };
                    }
                    showContinueToSettingsDialog(permissions);
                    break;
                }
                // Any other message code is dropped without effect.
                default:
            }
        }
    }

    private void showPermissionRationaleDialog(int requestCode, String permission) {
        final Activity activity = mActivity.get();
        if (activity != null) {
            PermissionDialog dialog;
            final boolean showRationale = mPermissionHelper.showPermissionRationale(activity, permission);
            final Permission[] perms = new PermissionFactory(activity).makePermissionArray(permission);

            // Dismisses a dialog already added under this tag, so a new request replaces it rather
            // than stacking over it.
            PermissionDialog prev = (PermissionDialog) activity.getFragmentManager()
                    .findFragmentByTag(PermissionDialog.class.getName());
            if (prev != null && prev.isAdded()) {
                prev.dismiss();
            }
            // Asks directly when the platform says a rationale should be shown or on the first
            // run. Otherwise, a permission that can no longer be requested in-app gets the
            // continue dialog, which points to settings.
            if (showRationale || CalendarUtil.isFirstRun()) {
                InteractionListener interactionListener = new InteractionListener() {
                    @Override
                    public void onPermissionOkClicked(String... permissions) {
                        // Passes the request code from the message through, so the activity's
                        // permission result can be matched to this request.
                        mPermissionHelper.requestPermissions(activity, requestCode, permissions);
                    }

                    @Override
                    public void onContinueToAppInfo(String... permissions) {
                    }

                    @Override
                    public void onCancelled() {
                        // Cancelling the ask dialog closes the whole activity, as the shared
                        // listener does.
                        activity.finish();
                    }
                };
                dialog = PermissionDialog.newInstance(PermissionDialog.Type.ASK_PERMISSION, interactionListener, perms);
            } else {
                dialog = PermissionDialog.newInstance(PermissionDialog.Type.CONTINUE, mGenericInteractionListener, perms);
            }
            dialog.show(activity.getFragmentManager(), dialog.getClass().getName());
        }
    }

    private void showContinueToSettingsDialog(String... permissions) {
        Activity activity = mActivity.get();
        if (activity != null) {
            PermissionFactory permFactory = new PermissionFactory(activity);
            // Converts every permission name into the library's model objects in one array, so a
            // single dialog lists them all.
            Permission[] perms = permFactory.makePermissionArray(permissions);
            PermissionDialog dialog = PermissionDialog.newInstance(PermissionDialog.Type.CONTINUE,
                    mGenericInteractionListener, perms);
            dialog.show(activity.getFragmentManager(), dialog.getClass().getName());
        }
    }
}
