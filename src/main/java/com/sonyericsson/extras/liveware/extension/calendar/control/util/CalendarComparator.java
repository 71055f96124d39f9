/*
 * Sorts events by begin instant only, earliest first.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control.util;

import com.sonyericsson.extras.liveware.extension.calendar.control.events.CalendarControlEvent;

import java.util.Comparator;

/**
 * Orders events by their begin time.
 */
public class CalendarComparator implements Comparator<CalendarControlEvent> {

    @Override
    public int compare(CalendarControlEvent first, CalendarControlEvent second) {
        // Calendar.compareTo compares milliseconds; equal begins give zero, and a null begin
        // throws NullPointerException.
        return first.getBegin().compareTo(second.getBegin());
    }
}
