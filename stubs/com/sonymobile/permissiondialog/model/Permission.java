/*
 * Stand-in for the permission dialog library's Permission model, written from this project's
 * callers.
 */
package com.sonymobile.permissiondialog.model;

/**
 * A permission that a dialog asks for.
 */
public class Permission {

    private final String mName;

    public Permission(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
