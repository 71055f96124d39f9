/*
 * Shows the single next upcoming calendar event in a host-app widget, leaving the size, preview,
 * name and layout to subclasses. onStartRefresh registers observers on calendar instances and the
 * 12/24-hour time setting, and each observer callback, like onStartRefresh and onDoAction, reruns
 * showNextAppointment. That method queries events, moves all-day events to 23:59 of their day,
 * sorts them and shows the first one that has not yet started through getWidgetLayout; otherwise
 * it shows a blank layout. The query callback sets mEventDisplayed and isVisible, and the touch
 * handlers read them to decide whether to store the event in default shared preferences and ask
 * the host app to enter a new level. onCreate must run before onStartRefresh, because observers
 * are registered only once mHandler exists.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control.widget;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.calendar.control.R;
import com.sonyericsson.extras.liveware.extension.calendar.control.events.CalendarControlEvent;
import com.sonyericsson.extras.liveware.extension.calendar.control.listener.ICalendarListener;
import com.sonyericsson.extras.liveware.extension.calendar.control.listener.IObserverListener;
import com.sonyericsson.extras.liveware.extension.calendar.control.observer.CalendarContentObserver;
import com.sonyericsson.extras.liveware.extension.calendar.control.observer.TimeFormatObserver;
import com.sonyericsson.extras.liveware.extension.calendar.control.util.CalendarAdapter;
import com.sonyericsson.extras.liveware.extension.calendar.control.util.CalendarComparator;
import com.sonyericsson.extras.liveware.extension.calendar.control.util.CalendarUtil;
import com.sonyericsson.extras.liveware.extension.util.widget.BaseWidget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implementing IObserverListener lets this widget be passed as the listener to both content
 * observers.
 */
public abstract class CalendarWidget extends BaseWidget implements IObserverListener {

    /**
     * Created in onCreate; both observers are built on it, and registerObservers and
     * unregisterObservers do nothing while it is still null.
     */
    private Handler mHandler;
    
    /**
     * The event being shown by the widget
     */
    private CalendarControlEvent mEventDisplayed = null;
    
    /**
     * The Calendar content observer
     */
    private CalendarContentObserver mCalendarContentObserver = null;
    
    /**
     * The Time format observer
     */
    private TimeFormatObserver mTimeFormatObserver = null;
    
    /**
     * Pixel width of a layout cell
     */
    public static final int CELL_WIDTH = 43;
    
    /**
     * Pixel height of a layout cell
     */
    public static final int CELL_HEIGHT = 34;
    
    /**
     * Is the widget visibile?
     */
    private boolean isVisible = true;
    
    /**
     * Action received to update the widget
     */
    public static final String ACTION_UPDATE_WIDGET = "ACTION_UPDATE_WIDGET";

    /**
     * The shared preference key to check if the open screen from
     * Widget configured
     */
    public static final String PREF_KEY_OPEN_DETAILS = "PREF_KEY_OPEN_DETAILS";

    /**
     * The shared preference key to store the current event beginning time into
     */
    public static final String PREF_KEY_EVENT_BEGIN = "PREF_KEY_EVENT_BEGIN";

    /**
     * The shared preference key to store the current event ending time into
     */
    public static final String PREF_KEY_EVENT_END = "PREF_KEY_EVENT_END";

    /**
     * The shared preference key to store the current event id into
     */
    public static final String PREF_KEY_EVENT_ID = "PREF_KEY_EVENT_ID";
    
    
    /**
     * Create Extension Widget object.
     * 
     * @param widgetBundle
     *            The widget preference bundle.
     */
    public CalendarWidget(final BaseWidget.WidgetBundle widgetBundle) {
        super(widgetBundle);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        // Bound to the main looper, so observer change callbacks, and the requery they start, are
        // delivered on the main thread.
        mHandler = new Handler(mContext.getMainLooper());
        
        Log.d("CalendarExtension", "CalendarWidget : onCreate = Widget");
    }

    @Override
    public void onStartRefresh() {
        // Registration comes before the first query so that later changes trigger a redraw; the
        // null checks inside stop a repeated onStartRefresh from registering a second observer.
        registerObservers();
        
        Log.d("CalendarExtension", "Widget : onStartRefresh");
        
        showNextAppointment();
    }

    @Override
    public void onStopRefresh() {
        // The observer fields are reset to null here, so the next onStartRefresh registers fresh
        // observers.
        unregisterObservers();
        
        Log.d("CalendarExtension", "Widget : onStopRefresh");
    }

    @Override
    public void onTouch(final int action, final int x, final int y) {
        // isVisible is false while the blank layout is shown, so touches on an empty widget
        // neither write preferences nor change level.
        if (isVisible) {
            // The event is stored before the intent is sent, so the next level can read which
            // event to open.
            saveCurrentEventOnPreferences();
            // Enter next level in the menu.
            sendToHostApp(new Intent("com.sonyericsson.extras.aef.widget.ENTER_NEW_LEVEL"));
        }
    }

    @Override
    public void onObjectClick(final int type, final int layoutReference) {
        // Same handling as onTouch: store the event first, then enter the next level.
        if (isVisible) {
            saveCurrentEventOnPreferences();
            
            // Enter next level in the menu.
            sendToHostApp(new Intent("com.sonyericsson.extras.aef.widget.ENTER_NEW_LEVEL"));
        }
    }
    
    /**
     * Save the current event on shared preferences
     * @see PREF_KEY_OPEN_DETAILS, PREF_KEY_EVENT_BEGIN, PREF_KEY_EVENT_END, PREF_KEY_EVENT_ID'all defined above
     */
    private void saveCurrentEventOnPreferences() {
        // When no event is shown nothing is written, so any values stored earlier stay in place.
        if (mEventDisplayed != null) {
            SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = prefManager.edit();
            // The flag marks that details should be opened; begin and end are stored as epoch
            // milliseconds.
            editor.putBoolean(PREF_KEY_OPEN_DETAILS, true);
            editor.putLong(PREF_KEY_EVENT_BEGIN, mEventDisplayed.getBegin().getTimeInMillis());
            editor.putLong(PREF_KEY_EVENT_END, mEventDisplayed.getEnd().getTimeInMillis());
            editor.putInt(PREF_KEY_EVENT_ID, mEventDisplayed.getId());
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        }
    }

    @Override
    public void onDestroy() {
        Log.d("CalendarExtension", "CalendarWidget : onDestroy = Widget");
        super.onDestroy();
    }

    @Override
    public void onDoAction(final int layoutReference, final Bundle data) {
        Log.d("CalendarExtension", "Widget : onDoAction");
        
        // The widget is requeried and redrawn before the base class handles the action.
        showNextAppointment();

        super.onDoAction(layoutReference, data);
    }
    
    /**
     * Shows the next appointment as the only event on the agenda view
     */
    private void showNextAppointment() {
        // The query runs from now to the date returned by getNextMonth. now is also the reference
        // used by the past-event checks below.
        Calendar now = Calendar.getInstance();
        Calendar future = CalendarUtil.getNextMonth(now);
        
        // The result arrives in the listener below, which updates mEventDisplayed, isVisible and
        // the layout.
        CalendarAdapter.queryEvents(mContext, now, future, new ICalendarListener() {

            @Override
            public void onEventsQuery(final TreeMap<Integer, CalendarControlEvent> events) {
                // Despite the name, this list collects every event returned by the query, not only
                // today's.
                ArrayList<CalendarControlEvent> todayEvents = new ArrayList<>();
                // A null or empty result shows the blank layout.
                if (events != null && !events.isEmpty()) {

                    // Move the begin of all day events to the last minute of their day.
                    Iterator<Map.Entry<Integer, CalendarControlEvent>> it = events.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<Integer, CalendarControlEvent> pair = it.next();
                        CalendarControlEvent event = pair.getValue();
                        if (event.isAllDay()) {
                            // For an all-day begin at 00:00 on the 5th, adding 24 hours less its
                            // hour of the day gives 00:00 on the 6th. Removing the
                            // minutes keeps 00:00, and the minus one minute below gives 23:59 on
                            // the 5th. The begin Calendar is changed in place.
                            event.getBegin().add(Calendar.HOUR, 24 - event.getBegin().get(Calendar.HOUR_OF_DAY));
                            event.getBegin().add(Calendar.MINUTE, -event.getBegin().get(Calendar.MINUTE));
                            event.getBegin().add(Calendar.MINUTE, -1);
                            // The end is set from the adjusted begin, so an all-day event ends at
                            // the same 23:59 time it begins.
                            event.setCalendarEnd(event.getBegin());

                            // Both branches add the event, so the list holds every queried event
                            // after the all-day adjustment.
                            todayEvents.add(event);
                        } else {
                            todayEvents.add(event);
                        }
                    }

                    // Sort the events
                    Collections.sort(todayEvents, new CalendarComparator());
                    CalendarControlEvent event = null;
                    // Cleared before the search so that, when no event qualifies,
                    // saveCurrentEventOnPreferences writes nothing.
                    mEventDisplayed = null;
                    if (todayEvents.size() > 0) {
                        for (CalendarControlEvent todayEvent : todayEvents) {
                            // Example: with now on day 100 of the year, an event on day 99 of the
                            // same year is skipped, while one on day 20 of the next year passes
                            // because its year is greater.
                            if (todayEvent.getBegin().get(Calendar.DAY_OF_YEAR) < now.get(Calendar.DAY_OF_YEAR) &&
                                    todayEvent.getBegin().get(Calendar.YEAR) <= now.get(Calendar.YEAR)) {
                                // This event is from the past
                                continue;
                            }
                            // The same day of the year as now, with an earlier hour.
                            if (todayEvent.getBegin().get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) &&
                                    todayEvent.getBegin().get(Calendar.HOUR_OF_DAY) < now.get(Calendar.HOUR_OF_DAY)) {
                                // This event is from the past
                                continue;
                            }
                            // Example: at 14:30 an event beginning at 14:30 is skipped and one at
                            // 14:31 is kept; an adjusted all-day event for today, at 23:59, stays
                            // eligible until 23:59.
                            if (todayEvent.getBegin().get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) &&
                                    todayEvent.getBegin().get(Calendar.HOUR_OF_DAY) == now.get(Calendar.HOUR_OF_DAY) &&
                                    todayEvent.getBegin().get(Calendar.MINUTE) <= now.get(Calendar.MINUTE)) {
                                // This event is from the past
                                continue;
                            }
                            // This is the next appointment!
                            event = todayEvent;
                            // The first event in sorted order that passes all three checks is
                            // shown, so the result depends on the order from CalendarComparator.
                            break;
                        }
                    }
                    // Events were found, but all of them have already started, so the blank layout
                    // is shown.
                    if (event != null) {
                        mEventDisplayed = event;

                        // Empty strings are the defaults when no candidate field has text.
                        String title = "";
                        String location = "";
                        // Title falls back to the description, then to the display name, using the
                        // first one that is non-null and non-empty.
                        if (event.getTitle() != null && !event.getTitle().isEmpty()) {
                            title = event.getTitle();
                        } else if (event.getDescription() != null && !event.getDescription().isEmpty()) {
                            title = event.getDescription();
                        } else if (event.getDisplayName() != null && !event.getDisplayName().isEmpty()) {
                            title = event.getDisplayName();
                        }
                        // Location falls back to the organizer when it is null or empty.
                        if (event.getLocation() != null && !event.getLocation().isEmpty()) {
                            location = event.getLocation();
                        }else if(event.getOrganizer() != null && !event.getOrganizer().isEmpty()) {
                            location = event.getOrganizer();
                        }

                        String eventTime;
                        // All-day events show a localized label instead of a time, since their
                        // begin was moved to 23:59.
                        if (!event.isAllDay()) {
                            eventTime = CalendarUtil.getFormattedTime(mContext, event.getBegin());
                        } else {
                            eventTime = mContext.getString(R.string.event_all_day);
                        }
                        // For all-day events this is still the event's own day, because the
                        // adjustment kept the begin within that day.
                        String day = String.valueOf(event.getBegin().get(Calendar.DAY_OF_MONTH));
                        
                        // updateLayout sets isVisible back to true, so touches work again.
                        updateLayout(eventTime, title, location, day);

                    } else {
                        updateLayoutBlank();
                    }
                } else {
                    updateLayoutBlank();
                }
            }
        });
    }
    
    /**
     * Update the widget layout to appear empty (dummy widget)
     */
    private void updateLayoutBlank() {
        // Turns off touch handling until an event is shown again.
        isVisible = false;
        
        // The same blank layout is passed for both layout arguments, with no text data.
        showLayout(R.layout.widget_layout_daa_blank, R.layout.widget_layout_daa_blank, null);
    }
    
    /**
     * Returns the right widget layout based on the widget type
     * @return the layout identifier
     */
    abstract int getWidgetLayout();

    private void updateLayout(final String time, final String title, final String location,
            final String day) {
        isVisible = true;
        
        // The concrete subclass picks the layout, and the four view ids below must exist in it.
        int layoutId = getWidgetLayout();
        
        // Each bundle pairs a view id under "layout_reference" with its text under "text_from
        // extension"; the order is day, time, title, location.
        Bundle[] bundleData = new Bundle[4];
        Bundle subData = new Bundle();
        subData.putInt("layout_reference", R.id.widget_text_day_number);
        // String.valueOf turns a null argument into the text "null" instead of throwing.
        subData.putString("text_from extension", String.valueOf(day));
        bundleData[0] = subData;

        subData = new Bundle();
        subData.putInt("layout_reference", R.id.widget_text_box_time);
        subData.putString("text_from extension", String.valueOf(time));
        bundleData[1] = subData;

        subData = new Bundle();
        subData.putInt("layout_reference", R.id.widget_text_box_title);
        subData.putString("text_from extension", String.valueOf(title));
        bundleData[2] = subData;

        subData = new Bundle();
        subData.putInt("layout_reference", R.id.widget_text_box_location);
        subData.putString("text_from extension", String.valueOf(location));
        bundleData[3] = subData;

        // The subclass layout is passed for both layout arguments together with the four text
        // bundles.
        showLayout(layoutId, layoutId, bundleData);
    }

    /**
     * Register content observers for time format and calendar
     */
    private void registerObservers() {
        // An observer is created only if none is registered yet and onCreate has set mHandler.
        if (mCalendarContentObserver == null && mContext != null && mHandler != null) {
            mCalendarContentObserver = new CalendarContentObserver(mHandler,
                    this);
            // Passing true also reports changes to URIs below the instances URI.
            mContext.getContentResolver().registerContentObserver(
                    CalendarContract.Instances.CONTENT_URI, true,
                    mCalendarContentObserver);
            Log.d("CalendarExtension",
                    "CalendarContentObserver : register Calendar = Widget");
        }
        // Watches the system 12/24-hour setting, so the displayed time is reformatted when it
        // changes.
        if (mTimeFormatObserver == null && mContext != null && mHandler != null) {
            mTimeFormatObserver = new TimeFormatObserver(mHandler, this);
            mContext.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.TIME_12_24), true,
                    mTimeFormatObserver);
            Log.d("CalendarExtension",
                    "CalendarContentObserver : register Time = Widget");
        }
    }

    /**
     * Unregister content observers
     */
    private void unregisterObservers() {
        // Failures to unregister are logged rather than thrown, so stopping a refresh does not
        // crash the widget.
        if (mCalendarContentObserver != null && mContext != null
                && mHandler != null) {
            try {
                mContext.getContentResolver().unregisterContentObserver(
                        mCalendarContentObserver);
                Log.d("CalendarExtension",
                        "CalendarContentObserver : unregister Calendar = Widget");
            } catch (IllegalStateException e) {
                Log.e("CalendarExtension", "observer not registered " + e);
            } catch (Exception e) {
                Log.e("CalendarExtension", "exception " + e);
            }
            // Cleared even if unregistering threw, so the next start registers a new observer.
            mCalendarContentObserver = null;
        }
        if (mTimeFormatObserver != null && mContext != null
                && mHandler != null) {
            try {
                mContext.getContentResolver().unregisterContentObserver(
                        mTimeFormatObserver);
                Log.d("CalendarExtension",
                        "CalendarContentObserver : unregister Time = Widget");
            } catch (IllegalStateException e) {
                Log.e("CalendarExtension", "observer not registered " + e);
            } catch (Exception e) {
                Log.e("CalendarExtension", "exception " + e);
            }
            // Same reset for the time format observer.
            mTimeFormatObserver = null;
        }
    }
    
    @Override
    public void onChangedCalendarContent() {
        // Any calendar change reruns the full query and redraw.
        showNextAppointment();
    }

    @Override
    public void onChangedTimeFormat() {
        // A new time format changes the text from getFormattedTime, so the widget is redrawn.
        showNextAppointment();
    }

    @Override
    public void onChangedDateFormat() {
       // Handled the same way as the other two callbacks, by a full requery.
       showNextAppointment();
    }
}
