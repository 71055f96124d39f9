/*
 * Keeps the extension's widgets and control in step with calendar and time changes. Broadcast
 * actions reaching onStartCommand trigger a refresh of all widgets. The host gets registration
 * details and, only on a SmartWatch2-capable host, a control manager. The static helpers read and
 * clear a widget click stored in default shared preferences under an open-details flag, event
 * begin and end times and an event id. findCalendarEventFromPreference clears all four keys, so
 * getEventIdFromPreference must be called before it to see the clicked id.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.calendar.control.application.ApplicationData;
import com.sonyericsson.extras.liveware.extension.calendar.control.controller.ControlManagerSmartWatch2;
import com.sonyericsson.extras.liveware.extension.calendar.control.events.CalendarControlEvent;
import com.sonyericsson.extras.liveware.extension.calendar.control.listener.ICalendarListener;
import com.sonyericsson.extras.liveware.extension.calendar.control.util.CalendarAdapter;
import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.registration.DeviceInfoHelper;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The calendar extension service. This class communicates with the host side
 * CalendarExtension services and also creates the internal extension control
 */
public class CalendarExtensionService extends ExtensionService {

    /**
     * Passed to the base service here and also published as "extension_key" in the registration
     * values, so both must carry the same string.
     */
    public static final String EXTENSION_KEY = "com.sonyericsson.extras.liveware.extension.calendar.key";

    public static final String LOG_TAG = "CalendarExtension";

    /**
     * Creates calendar extension service
     */
    public CalendarExtensionService() {
        super(EXTENSION_KEY);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "Service: onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            Log.d(LOG_TAG, "onStartCommand " + intent.toString());
        	// The same three actions are forwarded by CalendarStartupReceiver; an action added
        	// here has to be added there too to ever arrive.
        	if (intent.getAction().equals(Intent.ACTION_PROVIDER_CHANGED)
        			|| intent.getAction().equals(Intent.ACTION_TIME_CHANGED)
                    || intent.getAction().equals("ACTION_UPDATE_WIDGET")) {
        		// INVALID_APPWIDGET_ID with a null second argument addresses all widgets rather
        		// than a single one.
        		doActionOnAllWidgets(AppWidgetManager.INVALID_APPWIDGET_ID, null);
        	}
        }
        // Runs for every intent, including the refresh actions, so the base service still handles
        // them after the widget update.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected RegistrationInformation getRegistrationInformation() {
        return new CalendarRegistrationInformation(this);
    }

    @Override
    protected boolean keepRunningWhenConnected() {
        return false;
    }

    @Override
    public ControlExtension createControlExtension(final String hostAppPackageName) {
        Log.d(LOG_TAG, "Service: createControlExtension");
        // The host's API level and screen are checked together; both must match for a control to
        // be created.
        final boolean advancedFeaturesSupported = DeviceInfoHelper
                .isSmartWatch2ApiAndScreenDetected(this, hostAppPackageName);
        if (advancedFeaturesSupported) {
            // new Handler() binds to the Looper of the calling thread, so this method must run on
            // a thread that has one.
            ControlManagerSmartWatch2 controlManager = new ControlManagerSmartWatch2(this,
                    hostAppPackageName, new Handler());
            Log.d(LOG_TAG, "Service: Advanced features supported, returning "
                    + "SmartWatch2 extension control manager");
            return controlManager;
        } else {
            Log.d(LOG_TAG, "Service: Advanced features not supported, exiting");
            // An unsupported host gets an exception rather than a null control.
            throw new IllegalArgumentException("No control for: " + hostAppPackageName);
        }
    }

    /**
     * Get the event id from the shared preference
     *
     * @return int The event id click on Widget
     */
    public static int getEventIdFromPreference() {
        SharedPreferences prefManager = PreferenceManager
                .getDefaultSharedPreferences(ApplicationData.getAppContext());
        // Returns -1 when no click was stored or after clearCurrentEventOnPreferences has run.
        return prefManager.getInt("PREF_KEY_EVENT_ID", -1);
    }

    /**
     * Find the item clicked on Widget
     *
     * @param callbackListener The listener receiving the queried events
     * @return boolean whether the event details were requested from the widget
     */
    public static boolean findCalendarEventFromPreference(ICalendarListener callbackListener) {
        SharedPreferences prefManager = PreferenceManager
                .getDefaultSharedPreferences(ApplicationData.getAppContext());
        // Defaults to false, so without a stored click nothing is queried and false is returned.
        boolean isFromWidget = prefManager.getBoolean("PREF_KEY_OPEN_DETAILS", false);
        if (isFromWidget) {
            long beginEvent = prefManager.getLong("PREF_KEY_EVENT_BEGIN", -1);
            long endEvent = prefManager.getLong("PREF_KEY_EVENT_END", -1);
            int eventId = prefManager.getInt("PREF_KEY_EVENT_ID", -1);
            // Clearing right after reading means one widget click is acted on only once; the
            // values already sit in locals.
            CalendarExtensionService.clearCurrentEventOnPreferences();
            // -1 is the "unset" marker that clearCurrentEventOnPreferences writes. If any value is
            // unset, no query runs, yet true is still returned.
            if (beginEvent != -1 && endEvent != -1 && eventId != -1) {
                Calendar calBegin = Calendar.getInstance();
                calBegin.setTimeInMillis(beginEvent);
                Calendar calEnd = Calendar.getInstance();
                calEnd.setTimeInMillis(endEvent);
                // The begin and end milliseconds become Calendar objects in the default time zone,
                // and the events found are handed to callbackListener.
                CalendarAdapter.queryEvents(ApplicationData.getAppContext(), calBegin, calEnd,
                        callbackListener);
            }
        }
        return isFromWidget;
    }

    /**
     * Clear current event set on the preference
     */
    public static void clearCurrentEventOnPreferences() {
        SharedPreferences prefManager = PreferenceManager
                .getDefaultSharedPreferences(ApplicationData.getAppContext());
        SharedPreferences.Editor editor = prefManager.edit();
        editor.putBoolean("PREF_KEY_OPEN_DETAILS", false);
        editor.putLong("PREF_KEY_EVENT_BEGIN", -1);
        editor.putLong("PREF_KEY_EVENT_END", -1);
        editor.putInt("PREF_KEY_EVENT_ID", -1);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so reads right after this already see the cleared values.
        editor.apply();
    }

    /**
     * Return the right event from the event id
     *
     * @param eventId The event id
     * @param tempEventList The list of the events near the event to search
     * @return CalendarControlEvent The event or null
     */
    public static CalendarControlEvent getEventFromPreference(int eventId,
            TreeMap<Integer, CalendarControlEvent> tempEventList) {
        // Stays null when the map is null or empty, or when no event matches.
        CalendarControlEvent currentEventToDisplay = null;
        if (tempEventList != null && !tempEventList.isEmpty()) {
            Iterator<Map.Entry<Integer, CalendarControlEvent>> iterator = tempEventList
                    .entrySet().iterator();
            // The map keys are not used for lookup. Values are scanned in ascending key order, and
            // the first event whose getId() equals eventId wins.
            while (iterator.hasNext()) {
                Map.Entry<Integer, CalendarControlEvent> eventById = iterator.next();
                CalendarControlEvent event = eventById.getValue();
                if (event.getId() == eventId) {
                    currentEventToDisplay = event;
                    break;
                }
            }
        }
        return currentEventToDisplay;
    }
}
