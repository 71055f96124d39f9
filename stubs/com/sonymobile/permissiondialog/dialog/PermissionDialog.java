/*
 * Stand-in for the permission dialog library's PermissionDialog, written from this project's
 * callers: an alert that asks for permissions, or sends the user on to the app's settings.
 */
package com.sonymobile.permissiondialog.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.sonymobile.permissiondialog.model.Permission;

/**
 * The permission dialog.
 */
public class PermissionDialog extends DialogFragment {

    /**
     * ASK_PERMISSION asks for the permissions; CONTINUE offers the app's settings.
     */
    public enum Type {
        ASK_PERMISSION,
        CONTINUE
    }

    private Type mType;

    private InteractionListener mListener;

    private String[] mPermissions;

    public static PermissionDialog newInstance(Type type, InteractionListener listener,
            Permission... permissions) {
        PermissionDialog dialog = new PermissionDialog();
        dialog.mType = type;
        dialog.mListener = listener;
        dialog.mPermissions = new String[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            dialog.mPermissions[i] = permissions[i].getName();
        }
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String names = TextUtils.join(", ", mPermissions);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (mType == Type.ASK_PERMISSION) {
            builder.setMessage("This app needs: " + names);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mListener.onPermissionOkClicked(mPermissions);
                }
            });
        } else {
            builder.setMessage("Allow it in the app's settings: " + names);
            builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mListener.onContinueToAppInfo(mPermissions);
                }
            });
        }
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListener.onCancelled();
            }
        });
        return builder.create();
    }
}
