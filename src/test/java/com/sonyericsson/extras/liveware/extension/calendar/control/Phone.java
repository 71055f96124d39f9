package com.sonyericsson.extras.liveware.extension.calendar.control;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import standin.CalendarProvider;

/**
 * The phone around the app under Robolectric: its calendar provider stand-in, the calendar
 * permission, and Android's part in delivering the intents that start the app's services.
 */
public class Phone {

    private static final long HOUR = 3600000L;

    private static final long QUARTER = HOUR / 4;

    public final Application app = RuntimeEnvironment.getApplication();

    private final Map<String, Service> mServices = new HashMap<String, Service>();

    public Phone(boolean calendarGranted) {
        // The phone's clock reads about noon, so that an event an hour or two away is today's.
        long millisOfDay = System.currentTimeMillis() % (24 * HOUR);
        TimeZone.setDefault(new SimpleTimeZone((int) ((12 * HOUR - millisOfDay) / QUARTER * QUARTER),
                "Phone"));
        // The queries run at once; their results still come on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        if (calendarGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        }
    }

    public long calendar(String name, int color) {
        ContentValues values = new ContentValues();
        values.put(Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(Calendars.CALENDAR_COLOR, color);
        return Long.parseLong(app.getContentResolver().insert(Calendars.CONTENT_URI, values)
                .getLastPathSegment());
    }

    public long event(long calendarId, String title, String location, String description,
            Calendar begin, int minutes) {
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, calendarId);
        values.put(Events.TITLE, title);
        values.put(Events.EVENT_LOCATION, location);
        values.put(Events.DESCRIPTION, description);
        values.put(Events.ORGANIZER, "owner@example.com");
        values.put(Events.DTSTART, begin.getTimeInMillis());
        values.put(Events.DTEND, begin.getTimeInMillis() + minutes * 60000L);
        return Long.parseLong(app.getContentResolver().insert(Events.CONTENT_URI, values)
                .getLastPathSegment());
    }

    /**
     * @return Now moved by the given days and hours.
     */
    public static Calendar at(int days, int hours) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DATE, days);
        time.add(Calendar.HOUR_OF_DAY, hours);
        return time;
    }

    /**
     * Runs what is pending: the main looper, and each started service's intent, on one instance
     * of that service, until nothing is left.
     */
    public void run() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service(intent.getComponent().getClassName()).onStartCommand(intent, 0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Service service(String className) {
        if (!mServices.containsKey(className)) {
            try {
                mServices.put(className, Robolectric.setupService(
                        Class.forName(className).asSubclass(Service.class)));
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return mServices.get(className);
    }
}
