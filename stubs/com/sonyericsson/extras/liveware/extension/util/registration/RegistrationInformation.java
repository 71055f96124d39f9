/*
 * Stand-in for the watch extension library's RegistrationInformation, written from this project's
 * callers: ExtensionService answers a host's registration request with these values.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.ContentValues;
import android.content.Context;

import com.sonyericsson.extras.liveware.extension.util.widget.BaseWidget;

import java.util.ArrayList;

/**
 * What an extension tells a host about itself when it registers.
 */
public abstract class RegistrationInformation {

    /**
     * The API level of a feature that the extension does not use.
     */
    public static final int API_NOT_REQUIRED = 0;

    /**
     * The widget classes that an extension offers a host.
     */
    public static class WidgetClassList extends ArrayList<Class<? extends BaseWidget>> {
    }

    public abstract int getRequiredControlApiVersion();

    public abstract int getRequiredSensorApiVersion();

    public abstract int getRequiredNotificationApiVersion();

    public abstract int getRequiredWidgetApiVersion();

    public abstract int getTargetWidgetApiVersion();

    public abstract boolean controlInterceptsBackButton();

    public abstract ContentValues getExtensionRegistrationConfiguration();

    public abstract boolean isDisplaySizeSupported(int width, int height);

    public abstract boolean isWidgetSizeSupported(int width, int height);

    protected abstract WidgetClassList getWidgetClasses(Context context, String hostAppPackageName,
            WidgetContainer widgetContainer);

    /**
     * The widget classes for a host, as ExtensionService registers them.
     */
    public WidgetClassList getWidgetClassList(Context context, String hostAppPackageName,
            WidgetContainer widgetContainer) {
        return getWidgetClasses(context, hostAppPackageName, widgetContainer);
    }
}
