/*
 * Tells the host what the calendar extension needs and offers. Control API 2 is required, no
 * sensor, notification or widget API is required, and widget API 3 is targeted. The registration
 * values come from string and drawable resources. A control display is accepted only at exactly
 * the SmartWatch2 control dimensions. Any widget area at least as large as the 1x3 widget is
 * accepted, and the same three widget classes are listed for every host.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.calendar.control.controller.ControlManagerSmartWatch2;
import com.sonyericsson.extras.liveware.extension.calendar.control.preference.CalendarPreferenceActivity;
import com.sonyericsson.extras.liveware.extension.calendar.control.widget.CalendarWidget1x3;
import com.sonyericsson.extras.liveware.extension.calendar.control.widget.CalendarWidget1x5;
import com.sonyericsson.extras.liveware.extension.calendar.control.widget.CalendarWidget2x5;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;
import com.sonyericsson.extras.liveware.extension.util.registration.WidgetContainer;

/**
 * The calendar registration information.
 */
public class CalendarRegistrationInformation extends RegistrationInformation {

    private static final int API_LEVEL_3 = 3;
    private static final int API_LEVEL_2 = 2;

    /**
     * The context.
     */
    private final Context mContext;

    /**
     * Create calendar registration information.
     *
     * @param context The context.
     */
    protected CalendarRegistrationInformation(final Context context) {
        // mContext is later used to resolve resources and control dimensions, so a null context is
        // rejected at construction.
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        mContext = context;
    }

    @Override
    public int getRequiredControlApiVersion() {
        return API_LEVEL_2;
    }

    @Override
    public int getRequiredSensorApiVersion() {
        return API_NOT_REQUIRED;
    }

    @Override
    public int getRequiredNotificationApiVersion() {
        return API_NOT_REQUIRED;
    }

    @Override
    public int getRequiredWidgetApiVersion() {
        return API_NOT_REQUIRED;
    }

    @Override
    public int getTargetWidgetApiVersion() {
        // The target is set above the required level, which stays API_NOT_REQUIRED.
        return API_LEVEL_3;
    }

    @Override
    public boolean controlInterceptsBackButton() {
        // Returning true means the control handles the back button itself instead of the host.
        return true;
    }

    @Override
    public ContentValues getExtensionRegistrationConfiguration() {
        Log.d(CalendarExtensionService.LOG_TAG, "getExtensionRegistrationConfiguration");
        // The launcher drawable serves as the large icon. The second drawable is used for both the
        // normal and the 48 px extension icon.
        String iconHostapp = ExtensionUtils.getUriString(mContext,
                R.drawable.launcher);
        String iconExtension = ExtensionUtils.getUriString(mContext,
                R.drawable.launcher_costanza);

        ContentValues values = new ContentValues();
        values.put("configurationActivity",
                CalendarPreferenceActivity.class.getName());
        values.put("configurationText",
                mContext.getString(R.string.preference_activity_title));
        values.put("name", mContext.getString(R.string.app_name));
        values.put("extension_key", CalendarExtensionService.EXTENSION_KEY);
        values.put("iconLargeUri", iconHostapp);
        values.put("extensionIconUri", iconExtension);
        values.put("extension48PxIconUri", iconExtension);
        // Reports API_NOT_REQUIRED, the same value getRequiredNotificationApiVersion returns.
        values.put("notificationApiVersion",
                getRequiredNotificationApiVersion());
        values.put("packageName", mContext.getPackageName());
        return values;
    }

    @Override
    public boolean isDisplaySizeSupported(final int width, final int height) {
        // The log repeats the same comparison as the return below, calling the size getters a
        // second time.
        Log.d(CalendarExtensionService.LOG_TAG, "isDisplaySizeSupported: "
                + (width == ControlManagerSmartWatch2.getSupportedControlWidth(mContext)
                && height == ControlManagerSmartWatch2.getSupportedControlHeight(mContext)));
        // Matching is exact: both width and height must equal the supported control size, and
        // anything larger or smaller is rejected.
        return width == ControlManagerSmartWatch2.getSupportedControlWidth(mContext)
                && height == ControlManagerSmartWatch2.getSupportedControlHeight(mContext);
    }

    @Override
    protected WidgetClassList getWidgetClasses(Context context,
            String hostAppPackageName, WidgetContainer widget) {
        WidgetClassList widgetsList = new WidgetClassList();
        // widget is only logged here and must be non-null; its size does not change which classes
        // are returned.
        Log.d(CalendarExtensionService.LOG_TAG, widget.getMaxWidth() + " " + widget.getMaxHeight());

        // The same three classes are added whatever hostAppPackageName is.
        widgetsList.add(CalendarWidget1x3.class);
        widgetsList.add(CalendarWidget1x5.class);
        widgetsList.add(CalendarWidget2x5.class);
        return widgetsList;
    }

    @Override
    public boolean isWidgetSizeSupported(final int width, final int height) {
        // Only the 1x3 minimum is checked. For example, an area one unit narrower than
        // CalendarWidget1x3.WIDTH is rejected, and any larger area is accepted.
        return width >= CalendarWidget1x3.WIDTH && height >= CalendarWidget1x3.HEIGHT;
    }

}
