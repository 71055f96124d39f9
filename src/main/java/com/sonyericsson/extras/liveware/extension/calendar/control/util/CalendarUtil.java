package com.sonyericsson.extras.liveware.extension.calendar.control.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.text.format.DateFormat;

import com.sonyericsson.extras.liveware.extension.calendar.control.CalendarInfo;
import com.sonyericsson.extras.liveware.extension.calendar.control.application.ApplicationData;
import com.sonyericsson.extras.liveware.extension.calendar.control.events.CalendarControlEvent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Calendar helpers: dates, formatting in the phone's settings, the calendars and the phone's
 * calendar app.
 */
public final class CalendarUtil {

    /**
     * Preference that stays true until the permission request has been answered once.
     */
    private static final String FIRST_TIME_RUN = "first_time_run";

    private CalendarUtil() {
    }

    /**
     * @return A new Calendar one month after the given one, which stays as it was.
     */
    public static Calendar getNextMonth(Calendar calendar) {
        Calendar nextMonth = (Calendar) calendar.clone();
        nextMonth.add(Calendar.MONTH, 1);
        return nextMonth;
    }

    /**
     * @return The time of day, in the phone's 12 or 24 hour format.
     */
    public static String getFormattedTime(Context context, Calendar time) {
        return DateFormat.getTimeFormat(context).format(time.getTime());
    }

    /**
     * @return The time span from begin to end, in the phone's 12 or 24 hour format.
     */
    public static String getFormattedTime(Context context, Calendar begin, Calendar end) {
        return getFormattedTime(context, begin) + " - " + getFormattedTime(context, end);
    }

    /**
     * @param style Calendar.SHORT or Calendar.LONG
     * @return The name of the day of the week.
     */
    public static String getFormattedDayOfWeek(Calendar day, int style) {
        return day.getDisplayName(Calendar.DAY_OF_WEEK, style, Locale.getDefault());
    }

    /**
     * @return The date in the phone's date format.
     */
    public static String getFormattedDate(Context context, Calendar day) {
        return DateFormat.getDateFormat(context).format(day.getTime());
    }

    /**
     * @return The day of the week and the date in the phone's date format.
     */
    public static String getFormattedDetailDate(Context context, Calendar day) {
        return getFormattedDayOfWeek(day, Calendar.LONG) + ", " + getFormattedDate(context, day);
    }

    public static boolean isEmptyOrBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * @return The bitmap as PNG bytes.
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Opens the event in the phone's calendar app.
     */
    public static void viewEventOnCalendar(Context context, CalendarControlEvent event) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.getId()));
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getBegin().getTimeInMillis());
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEnd().getTimeInMillis());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the phone's calendar app, the first one found among the installed packages.
     */
    public static void viewCalendar(Context context, ArrayList<String> installedPackages) {
        Intent calendarApp = new Intent(Intent.ACTION_MAIN).addCategory(
                Intent.CATEGORY_APP_CALENDAR);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(calendarApp, 0)) {
            if (installedPackages.contains(info.activityInfo.packageName)) {
                calendarApp.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                calendarApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(calendarApp);
                return;
            }
        }
    }

    /**
     * @return The calendars of the phone.
     */
    public static List<CalendarInfo> getCalendars(Context context) {
        List<CalendarInfo> calendars = new ArrayList<CalendarInfo>();
        try (Cursor cursor = context.getContentResolver().query(Calendars.CONTENT_URI,
                new String[] {Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                calendars.add(new CalendarInfo(cursor.getLong(0), cursor.getString(1)));
            }
        }
        return calendars;
    }

    /**
     * @return The key of the preference that says whether a calendar's events are shown.
     */
    public static String getPreferenceKey(long calendarId) {
        return "calendar_" + calendarId;
    }

    /**
     * @param context The context, or null for the application's
     * @return An editor of the default shared preferences.
     */
    public static SharedPreferences.Editor initializeEditor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(
                context != null ? context : ApplicationData.getAppContext()).edit();
    }

    public static boolean isFirstRun() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationData.getAppContext())
                .getBoolean(FIRST_TIME_RUN, true);
    }
}
