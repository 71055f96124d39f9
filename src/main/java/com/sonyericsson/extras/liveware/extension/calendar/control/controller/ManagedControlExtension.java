package com.sonyericsson.extras.liveware.extension.calendar.control.controller;

import android.content.Context;
import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.calendar.control.listener.IObserverListener;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

/**
 * A screen of the watch, started by ControlManagerSmartWatch2 from an intent naming its class. The
 * manager hands it the calendar and time format changes.
 */
public abstract class ManagedControlExtension extends ControlExtension implements IObserverListener {

    protected final ControlManagerSmartWatch2 mControlManager;

    /**
     * The name of the screen that was left to come back to this one, or null.
     */
    protected String mPreviousControlName = null;

    /**
     * The name of this screen.
     */
    final String mName;

    /**
     * The intent that started this screen. It is kept in the history, extras included.
     */
    private final Intent mIntent;

    public ManagedControlExtension(Context context, String hostAppPackageName,
            ControlManagerSmartWatch2 controlManager, Intent intent, String name) {
        super(context, hostAppPackageName);
        mControlManager = controlManager;
        mIntent = intent;
        mName = name;
    }

    /**
     * @return The intent that started this screen.
     */
    public Intent getIntent() {
        return mIntent;
    }
}
