/*
 * Stand-in for the watch extension library's NotificationWidgetEvent, written from this project's
 * callers.
 */
package com.sonyericsson.extras.liveware.extension.util.widget;

import android.content.Context;

/**
 * One event that a notification widget shows: its name, its time and its id.
 */
public abstract class NotificationWidgetEvent {

    protected final Context mContext;

    public NotificationWidgetEvent(Context context) {
        mContext = context;
    }

    public abstract String getEventName();

    public abstract String getEventTime();

    public abstract int getId();
}
