package com.sonyericsson.extras.liveware.extension.calendar.control.observer;

import android.database.ContentObserver;
import android.os.Handler;

import com.sonyericsson.extras.liveware.extension.calendar.control.listener.IObserverListener;

/**
 * Observes the 12/24 hour setting and tells the listener that the time format changed.
 */
public class TimeFormatObserver extends ContentObserver {

    private final IObserverListener mListener;

    public TimeFormatObserver(Handler handler, IObserverListener listener) {
        super(handler);
        mListener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        mListener.onChangedTimeFormat();
    }
}
