package com.sonyericsson.extras.liveware.extension.calendar.control.observer;

import android.database.ContentObserver;
import android.os.Handler;

import com.sonyericsson.extras.liveware.extension.calendar.control.listener.IObserverListener;

/**
 * Observes the calendar provider and tells the listener that the calendar content changed.
 */
public class CalendarContentObserver extends ContentObserver {

    private final IObserverListener mListener;

    public CalendarContentObserver(Handler handler, IObserverListener listener) {
        super(handler);
        mListener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        mListener.onChangedCalendarContent();
    }
}
