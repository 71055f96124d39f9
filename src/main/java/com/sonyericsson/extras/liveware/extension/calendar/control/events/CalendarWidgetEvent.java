/*
 * Turns a CalendarControlEvent into the name, time text and id that a notification widget shows.
 * The event is given after construction through setCalendarEvent. Until then, each getter returns
 * an empty string or INVALID_WIDGET_ID instead of failing.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control.events;

import android.content.Context;

import com.sonyericsson.extras.liveware.extension.calendar.control.R;
import com.sonyericsson.extras.liveware.extension.util.widget.NotificationWidgetEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The Calendar NotificationWidgetEvent
 */
public class CalendarWidgetEvent extends NotificationWidgetEvent {

    /** An invalid widget ID. */
    public static final int INVALID_WIDGET_ID = -21849323;

    /**
     * Stays null until setCalendarEvent is called, so every getter checks it first.
     */
    private CalendarControlEvent mCalendarEvent = null;

    /**
     * The constructor
     * 
     * @param context The context of the application
     */
    public CalendarWidgetEvent(Context context) {
        super(context);
    }

    /**
     * Set the CalendarControlEvent.
     * 
     * @param calendarEvent the CalendarControlEvent
     */
    public void setCalendarEvent(CalendarControlEvent calendarEvent) {
        mCalendarEvent = calendarEvent;
    }

    @Override
    public String getEventName() {
        String eventName = "";
        if (mCalendarEvent != null) {
            eventName = mCalendarEvent.getTitle();
        }
        return eventName;
    }
    
    @Override
    public String getEventTime() {
        StringBuilder eventTime = new StringBuilder();
        // mContext is inherited and is needed for the all-day string, so without both objects the
        // result is an empty string.
        if (mCalendarEvent != null && mContext != null) {
            Calendar eventCal = mCalendarEvent.getBegin();
            int day = eventCal.get(Calendar.DAY_OF_MONTH);
            int year = eventCal.get(Calendar.YEAR);
            
            // Timed events show their start time and all-day events show the localized all-day
            // label; both are then followed by day, month and year.
            if (!mCalendarEvent.isAllDay()) {
                // HH gives 24-hour time, so a 9:05 pm start shows as 21:05.
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                Date date = eventCal.getTime();
                eventTime.append(df.format(date));
            } else {
                eventTime.append(mContext.getString(R.string.event_all_day));
            }
            eventTime.append(", ");
            eventTime.append(day);
            eventTime.append(" ");
            // Adds the short month name in the device's default locale.
            eventTime.append(eventCal.getDisplayName(Calendar.MONTH, Calendar.SHORT,
                    Locale.getDefault()));
            eventTime.append(" ");
            eventTime.append(year);
        }
        return eventTime.toString();
    }

    @Override
    public int getId() {
        if (mCalendarEvent != null) {
            return mCalendarEvent.getId();
        }
        // Returned when no event is set.
        return CalendarWidgetEvent.INVALID_WIDGET_ID;
    }

}
