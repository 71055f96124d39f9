package com.sonyericsson.extras.liveware.extension.calendar.control.listener;

/**
 * Listener for changes in the system.
 */
public interface IObserverListener {

    /**
     * The content of the calendar changed.
     */
    void onChangedCalendarContent();

    /**
     * The date format of the system changed.
     */
    void onChangedDateFormat();

    /**
     * The time format of the system changed.
     */
    void onChangedTimeFormat();
}
