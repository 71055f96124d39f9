package com.sonyericsson.extras.liveware.extension.calendar.control.application;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps its context for the classes that have none of their own.
 */
public class ApplicationData extends Application {

    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
    }

    /**
     * Get the application context
     *
     * @return Context The application context
     */
    public static Context getAppContext() {
        return sAppContext;
    }
}
