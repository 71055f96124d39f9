package com.sonyericsson.extras.liveware.extension.calendar.control.listener;

import com.sonyericsson.extras.liveware.extension.calendar.control.events.CalendarControlEvent;

import java.util.TreeMap;

/**
 * The calendar listener.
 */
public interface ICalendarListener {

    /**
     * The event query finished.
     *
     * @param result The calendar events.
     */
    void onEventsQuery(TreeMap<Integer, CalendarControlEvent> result);
}
