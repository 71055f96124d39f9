/*
 * Holds the fields of one calendar event as read from the provider; all are fixed at construction
 * except the end, which setCalendarEnd can replace. equalsEvent reports whether any of the shown
 * values differ between two events.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control.events;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One event of the phone's calendar, as the watch, the band and the widgets show it.
 */
public class CalendarControlEvent implements Serializable {

    /**
     * Fixed version for Java serialization; the two Calendar fields are serialized along with the
     * event.
     */
    private static final long serialVersionUID = 1L;

    private final int mId;

    private final String mTitle;

    private final String mDescription;

    private final String mLocation;

    private final String mOrganizer;

    /**
     * The name of the event's calendar.
     */
    private final String mDisplayName;

    private final Calendar mBegin;

    /**
     * Not final because setCalendarEnd replaces it after construction.
     */
    private Calendar mEnd;

    private final boolean mAllDay;

    private final int mCalendarColor;

    public CalendarControlEvent(int id, String title, String description, String location,
            String organizer, String displayName, Calendar begin, Calendar end, boolean allDay,
            int calendarColor) {
        mId = id;
        mTitle = title;
        mDescription = description;
        mLocation = location;
        mOrganizer = organizer;
        mDisplayName = displayName;
        // The Calendar objects are kept as given, not copied, so changing them outside also
        // changes this event.
        mBegin = begin;
        mEnd = end;
        mAllDay = allDay;
        mCalendarColor = calendarColor;
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getOrganizer() {
        return mOrganizer;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Calendar getBegin() {
        return mBegin;
    }

    public Calendar getEnd() {
        return mEnd;
    }

    public boolean isAllDay() {
        return mAllDay;
    }

    public int getCalendarColor() {
        return mCalendarColor;
    }

    public void setCalendarEnd(Calendar end) {
        mEnd = end;
    }

    /**
     * True when the other event is the same event with the same shown values.
     */
    public boolean equalsEvent(CalendarControlEvent other) {
        // Times are compared as milliseconds, not with Calendar.equals, so the same instant held
        // in another time zone still counts as equal. TextUtils.equals treats two null strings as
        // equal; a null begin or end on either side throws NullPointerException.
        return mId == other.mId && TextUtils.equals(mTitle, other.mTitle)
                && TextUtils.equals(mDescription, other.mDescription)
                && TextUtils.equals(mLocation, other.mLocation)
                && TextUtils.equals(mOrganizer, other.mOrganizer)
                && TextUtils.equals(mDisplayName, other.mDisplayName)
                && mBegin.getTimeInMillis() == other.mBegin.getTimeInMillis()
                && mEnd.getTimeInMillis() == other.mEnd.getTimeInMillis()
                && mAllDay == other.mAllDay && mCalendarColor == other.mCalendarColor;
    }
}
