/*
 * Stand-in for the watch extension library's ControlListItem, written from this project's callers.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.os.Bundle;

/**
 * One item of a list that the host shows: its list view, its layout, its id, its position and the
 * values of the views in its layout.
 */
public class ControlListItem {

    public int layoutReference;

    public int dataXmlLayout;

    public int listItemId;

    public int listItemPosition;

    public Bundle[] layoutData;
}
