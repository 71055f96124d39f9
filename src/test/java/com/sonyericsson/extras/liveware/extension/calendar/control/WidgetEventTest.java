/*
 * Checks under Robolectric, which supplies the application context a widget event is built with,
 * that the event reports the name, start time text and id of the calendar event set on it, and
 * empty texts with the invalid id when none is set.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control;

import static org.junit.Assert.assertEquals;

import com.sonyericsson.extras.liveware.extension.calendar.control.events.CalendarControlEvent;
import com.sonyericsson.extras.liveware.extension.calendar.control.events.CalendarWidgetEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * The event of a notification widget.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetEventTest {

    private static CalendarWidgetEvent widgetEvent(boolean allDay) {
        Calendar begin = Calendar.getInstance();
        // Clearing first zeroes the seconds and milliseconds that getInstance takes from the
        // current time, so the start is exactly 14:05 on 5 March 2027.
        begin.clear();
        begin.set(2027, Calendar.MARCH, 5, 14, 5);
        CalendarWidgetEvent widgetEvent = new CalendarWidgetEvent(RuntimeEnvironment.getApplication());
        widgetEvent.setCalendarEvent(new CalendarControlEvent(42, "Dentist", "", "", "", "Personal",
                begin, begin, allDay, 0));
        return widgetEvent;
    }

    @Test
    public void givesTheEventsNameTimeAndId() {
        CalendarWidgetEvent widgetEvent = widgetEvent(false);
        assertEquals("Dentist", widgetEvent.getEventName());
        assertEquals("14:05, 5 Mar 2027", widgetEvent.getEventTime());
        assertEquals(42, widgetEvent.getId());
        // The same start with the all-day flag set drops the clock time and begins with "All day"
        // instead.
        assertEquals("All day, 5 Mar 2027", widgetEvent(true).getEventTime());
    }

    @Test
    public void withoutAnEventGivesNothing() {
        CalendarWidgetEvent widgetEvent = new CalendarWidgetEvent(RuntimeEnvironment.getApplication());
        assertEquals("", widgetEvent.getEventName());
        assertEquals("", widgetEvent.getEventTime());
        assertEquals(CalendarWidgetEvent.INVALID_WIDGET_ID, widgetEvent.getId());
    }
}
