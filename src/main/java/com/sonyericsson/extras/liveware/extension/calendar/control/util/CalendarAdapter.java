package com.sonyericsson.extras.liveware.extension.calendar.control.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.CalendarContract.Instances;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.calendar.control.CalendarExtensionService;
import com.sonyericsson.extras.liveware.extension.calendar.control.events.CalendarControlEvent;
import com.sonyericsson.extras.liveware.extension.calendar.control.listener.ICalendarListener;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Reads the events of the phone's calendar provider.
 */
public final class CalendarAdapter {

    private static final String[] PROJECTION = {
            Instances.EVENT_ID, Instances.TITLE, Instances.DESCRIPTION, Instances.EVENT_LOCATION,
            Instances.ORGANIZER, Instances.CALENDAR_DISPLAY_NAME, Instances.BEGIN, Instances.END,
            Instances.ALL_DAY, Instances.CALENDAR_COLOR, Instances.CALENDAR_ID
    };

    private CalendarAdapter() {
    }

    /**
     * Queries, off the main thread, the events between begin and end of the calendars whose
     * checkbox is on, and hands them to the listener on the main thread, keyed by event id.
     *
     * @param context The context
     * @param begin The begin of the time range
     * @param end The end of the time range
     * @param listener The listener receiving the events
     */
    public static void queryEvents(final Context context, Calendar begin, Calendar end,
            final ICalendarListener listener) {
        final long beginMillis = begin.getTimeInMillis();
        final long endMillis = end.getTimeInMillis();
        new AsyncTask<Void, Void, TreeMap<Integer, CalendarControlEvent>>() {

            @Override
            protected TreeMap<Integer, CalendarControlEvent> doInBackground(Void... params) {
                return query(context, beginMillis, endMillis);
            }

            @Override
            protected void onPostExecute(TreeMap<Integer, CalendarControlEvent> events) {
                listener.onEventsQuery(events);
            }
        }.execute();
    }

    private static TreeMap<Integer, CalendarControlEvent> query(Context context, long begin,
            long end) {
        TreeMap<Integer, CalendarControlEvent> events = new TreeMap<Integer, CalendarControlEvent>();
        Uri.Builder uri = Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(uri, begin);
        ContentUris.appendId(uri, end);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        try (Cursor cursor = context.getContentResolver().query(uri.build(), PROJECTION, null,
                null, Instances.BEGIN + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(0);
                // A repeating event keeps its first instance in the range.
                if (!events.containsKey(id) && preferences.getBoolean(
                        CalendarUtil.getPreferenceKey(cursor.getLong(10)), true)) {
                    boolean allDay = cursor.getInt(8) != 0;
                    events.put(id, new CalendarControlEvent(id, cursor.getString(1),
                            cursor.getString(2), cursor.getString(3), cursor.getString(4),
                            cursor.getString(5), toCalendar(cursor.getLong(6), allDay),
                            toCalendar(cursor.getLong(7), allDay), allDay, cursor.getInt(9)));
                }
            }
        } catch (SecurityException e) {
            Log.e(CalendarExtensionService.LOG_TAG, "No calendar permission", e);
        }
        return events;
    }

    /**
     * The provider gives all-day times as UTC midnights; they become local midnights of that date.
     */
    private static Calendar toCalendar(long millis, boolean allDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        if (allDay) {
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utc.setTimeInMillis(millis);
            calendar.clear();
            calendar.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH),
                    utc.get(Calendar.DAY_OF_MONTH));
        }
        return calendar;
    }
}
