package com.sonyericsson.extras.liveware.extension.calendar.control.extension;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.calendar.control.R;
import com.sonyericsson.extras.liveware.extension.calendar.control.controller.ControlManagerSmartWatch2;
import com.sonyericsson.extras.liveware.extension.calendar.control.controller.ManagedControlExtension;
import com.sonyericsson.extras.liveware.extension.calendar.control.events.CalendarControlEvent;
import com.sonyericsson.extras.liveware.extension.calendar.control.listener.ICalendarListener;
import com.sonyericsson.extras.liveware.extension.calendar.control.util.CalendarAdapter;

import java.util.Calendar;
import java.util.TreeMap;

/**
 * If no event exists and user tries to start the extension, this one will be
 * launched instead to display a "No event" text.
 *
 */
public class NoEventControlExtension extends ManagedControlExtension implements ICalendarListener {

    /**
     * The older search day.
     */
    private Calendar mPast;

    /**
     * The future search day.
     */
    private Calendar mFuture;

    /** Now. */
    private Calendar mNow;

    /** True if onPause() has been called. */
    private boolean mIsPaused = false;

    /**
     * Create the control extension shown when there are no events.
     *
     * @param context The context.
     * @param hostAppPackageName Package name of host application.
     * @param controlManager The control manager.
     * @param intent The intent.
     */
    public NoEventControlExtension(Context context, String hostAppPackageName,
            ControlManagerSmartWatch2 controlManager, Intent intent) {
        super(context, hostAppPackageName, controlManager, intent,
                NoEventControlExtension.class.getName());
    }

    @Override
    public void onResume() {
        Log.d("CalendarExtension", "onResume");
        showLayout(R.layout.layout_no_event, null);

        // The first resume does not query. A query runs only when resuming after onPause, which
        // picks up events created while paused.
        if (mIsPaused) {
            queryEvents();
        }
        mIsPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    @Override
    public void onEventsQuery(TreeMap<Integer, CalendarControlEvent> events) {
        Log.d("CalendarExtension", "NoEventControlExtension.onEventsQuery:" + events);
        // Any event in the search window switches to CalendarControlExtension. The extra is set on
        // this control's own intent before the new control starts.
        if ((events != null) && !(events.isEmpty())) {
            getIntent().putExtra("EXTENSION_NO_HISTORY", true);
            mControlManager.startControl(new Intent(mContext, CalendarControlExtension.class));
        }
    }

    @Override
    public void onChangedCalendarContent() {
        // Changes while paused are ignored, because the query on the next resume covers them.
        if (!mIsPaused) {
            queryEvents();
        }
    }

    @Override
    public void onChangedTimeFormat() {
    }

    @Override
    public void onChangedDateFormat() {
    }

    /**
     * Query the calendar events.
     */
    private void queryEvents() {
        setupDates();
        if ((mNow != null) && (mPast != null) && (mFuture != null)) {
            CalendarAdapter.queryEvents(mContext,
                    mPast,
                    mFuture,
                    this);
        }
    }

    /**
     * Setup the dates to search for.
     */
    private void setupDates() {
        // The window runs from 7 days before to 14 days after the current moment, keeping the time
        // of day. Example: Monday 10:00 gives the previous Monday 10:00 to Monday 10:00 two weeks
        // later. Calendar.add handles month and year rollover.
        mNow = Calendar.getInstance();
        mPast = Calendar.getInstance();
        mPast.add(Calendar.DATE, -7);
        mFuture = Calendar.getInstance();
        mFuture.add(Calendar.DATE, 14);
    }

}
