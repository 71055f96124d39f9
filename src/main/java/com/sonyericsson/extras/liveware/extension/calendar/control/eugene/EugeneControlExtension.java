/*
 * Shows up to ten calendar events on the watch display as rendered bitmaps, one at a time, and a
 * tap moves to the next. onStart creates a main-looper Handler, registers content observers for
 * calendar instances and the 12/24-hour setting plus a receiver for ACTION_UPDATE_EUGENE, then
 * loads events; each of these triggers calls loadEvents again. loadEvents queries events through
 * CalendarAdapter, and its callback sorts them, fills the CircularList and redraws, keeping the
 * event that was on screen if it is still listed. onStop unregisters the observers and the
 * receiver.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control.eugene;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Messenger;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.calendar.control.ILoadAppPackages;
import com.sonyericsson.extras.liveware.extension.calendar.control.R;
import com.sonyericsson.extras.liveware.extension.calendar.control.application.ApplicationData;
import com.sonyericsson.extras.liveware.extension.calendar.control.eugene.companion.ControlManaged;
import com.sonyericsson.extras.liveware.extension.calendar.control.eugene.companion.ControlManager;
import com.sonyericsson.extras.liveware.extension.calendar.control.events.CalendarControlEvent;
import com.sonyericsson.extras.liveware.extension.calendar.control.listener.ICalendarListener;
import com.sonyericsson.extras.liveware.extension.calendar.control.listener.IObserverListener;
import com.sonyericsson.extras.liveware.extension.calendar.control.observer.CalendarContentObserver;
import com.sonyericsson.extras.liveware.extension.calendar.control.observer.TimeFormatObserver;
import com.sonyericsson.extras.liveware.extension.calendar.control.util.CalendarAdapter;
import com.sonyericsson.extras.liveware.extension.calendar.control.util.CalendarComparator;
import com.sonyericsson.extras.liveware.extension.calendar.control.util.CalendarUtil;
import com.sonyericsson.extras.liveware.extension.calendar.control.util.CircularList;
import com.sonymobile.smartwear.swr30.Dbg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class EugeneControlExtension extends ControlManaged implements ILoadAppPackages,
        IObserverListener {

    /**
     * Four spaces placed before the location text whenever the location icon is shown.
     */
    private static final String IMAGE_WIDTH = "    ";
    /**
     * Description height in lines; more lines are available when the location row is hidden.
     */
    private static final int DESCRIPTION_LINES_NO_LOCATION = 8;
    private static final int DESCRIPTION_LINES_WITH_LOCATION = 5;
    /**
     * Cyclic list of the events shown, holding at most MAX_EVENTS_TO_SHOW, whose current index is
     * the event on screen. It is created in onStart, and loadEvents and onTap read it.
     */
    CircularList<CalendarControlEvent> mEventList;
    /**
     * Main-looper handler passed to both content observers; registerObservers skips both of them
     * while it is null.
     */
    private Handler mHandler;
    private CalendarContentObserver mCalendarContentObserver;
    private TimeFormatObserver mTimeFormatObserver;
    private static final int MAX_EVENTS_TO_SHOW = 10;
    /**
     * Broadcast action that makes a running instance reload its events.
     */
    public static final String ACTION_UPDATE_EUGENE = "ACTION_UPDATE_EUGENE";
    private BroadcastReceiver mUpdateReceiver;

    public EugeneControlExtension(Context context, String pluginId, Messenger messenger,
            ControlManager controlManager, Intent intent) {
        super(context, pluginId, messenger, controlManager, intent);
    }

    @Override
    public void onStart() {
        // Created before registerObservers, because the content observer guards there require a
        // non-null handler.
        mHandler = new Handler(getContext().getMainLooper());
        registerObservers();
        // A fresh empty list on each start, created before the query because loadEvents' callback
        // reads its size and current item.
        mEventList = new CircularList<CalendarControlEvent>();
        loadEvents();

    }

    @Override
    public void onStop() {
        // Observers and the receiver are removed first, so later calendar or setting changes no
        // longer call loadEvents.
        unregisterObservers();
        super.onStop();
    }

    @Override
    public void onTap(long timeStamp) {
        Dbg.d("onTap " + timeStamp);
        // With no events a tap does nothing; otherwise the list advances to the next event and
        // redraws.
        if (mEventList.size() > 0) {
            showNextEvent();
        }
    }

    /**
     * Show the current event loaded on the SWR30
     */
    private void showLayout() {

        // Container the event layout is inflated into; a new one is built on every redraw.
        LinearLayout parent = new LinearLayout(getContext());

        LinearLayout view;
        TextView indicator;
        if (mEventList.size() != 0) {
            view = (LinearLayout)LinearLayout.inflate(getContext(), R.layout.eugene_layout, parent);

            TextView day = (TextView)view.findViewById(R.id.calendar_day);
            day.getPaint().setAntiAlias(false);
            TextView timeBegin = (TextView)view.findViewById(R.id.calendar_time_begin);
            timeBegin.getPaint().setAntiAlias(false);
            TextView title = (TextView)view.findViewById(R.id.calendar_title);
            title.getPaint().setAntiAlias(false);
            ImageView icon = (ImageView)view.findViewById(R.id.location_icon);
            TextView location = (TextView)view.findViewById(R.id.calendar_location);
            location.getPaint().setAntiAlias(false);
            TextView description = (TextView)view.findViewById(R.id.calendar_description);
            description.getPaint().setAntiAlias(false);
            indicator = (TextView)view.findViewById(R.id.calendar_indicator);
            indicator.getPaint().setAntiAlias(false);

            String time;
            CalendarControlEvent toShow = mEventList.getCurrent();
            // All-day events show a fixed string instead of a time. loadEvents has already moved
            // their begin to 23:59 of their own day, so the day number below still matches.
            if (!toShow.isAllDay()) {
                time = CalendarUtil.getFormattedTime(getContext(), toShow.getBegin());
            } else {
                time = getContext().getString(R.string.event_all_day_title_eugene);
            }

            day.setText(String.valueOf(toShow.getBegin().get(Calendar.DAY_OF_MONTH)));
            timeBegin.setText(time);
            title.setText(toShow.getTitle());

            // Without a location, the location row and icon are hidden and the description gets 8
            // lines; with one, both are shown and the description is cut to 5 lines.
            if (TextUtils.isEmpty(toShow.getLocation())) {
                location.setVisibility(View.GONE);
                icon.setVisibility(View.GONE);
                description.setLines(DESCRIPTION_LINES_NO_LOCATION);
            } else {
                location.setVisibility(View.VISIBLE);
                icon.setVisibility(View.VISIBLE);
                location.setText(IMAGE_WIDTH + toShow.getLocation());
                description.setLines(DESCRIPTION_LINES_WITH_LOCATION);
            }
            description.setText(toShow.getDescription());

            // Position indicator built from the zero-based current index plus one and the list
            // size; the third of seven events passes 3 and 7 to the eugene_indicator format
            // string.
            indicator.setText(getContext().getString(R.string.eugene_indicator,
                    mEventList.getCurrentIndex() + 1, mEventList.size()));
        } else {
            // With no events, a blank layout is drawn instead.
            view = (LinearLayout)LinearLayout.inflate(getContext(), R.layout.eugene_layout_blank,
                    parent);
        }
        createBitmap(true);
        view.layout(0, 0, view.getMeasuredWidth() | View.MeasureSpec.EXACTLY,
                view.getMeasuredHeight() | View.MeasureSpec.EXACTLY);

        // Renders the laid-out view to a bitmap, sends it with showImage, then recycles it, so the
        // bitmap must not be used after this point.
        Bitmap bitmap = renderView(view, true);
        showImage(bitmap);
        bitmap.recycle();

    }

    /**
     * Display the next event
     */
    private void showNextEvent() {
        // Guarded so an empty list is never advanced; showLayout then draws the blank layout.
        if (mEventList.size() != 0) {
            mEventList.next();
        }
        showLayout();
    }

    /**
     * Go back to first
     */
    private void backToFirstEvent() {
        // Guarded so an empty list is never reset; the redraw then shows the blank layout.
        if (mEventList.size() != 0) {
            mEventList.reset();
        }
        showLayout();
    }

    @Override
    public void onPackageLoaded(ArrayList<String> availablePackages) {
        // Hands the list of available packages to CalendarUtil.viewCalendar.
        CalendarUtil.viewCalendar(getContext(), availablePackages);
    }

    /**
     * Register observers for calendar and time format changes and the update broadcast
     */
    private void registerObservers() {
        // Each registration is skipped if its field is already set, so repeated calls do not
        // register twice. This observer watches the calendar instances URI and its descendants.
        if (mCalendarContentObserver == null && getContext() != null && mHandler != null) {
            mCalendarContentObserver = new CalendarContentObserver(mHandler, this);
            getContext().getContentResolver().registerContentObserver(
                    CalendarContract.Instances.CONTENT_URI, true, mCalendarContentObserver);

            Log.d("CalendarExtension", "CalendarContentObserver : register Calendar = Eugene");
        }
        // Watches the system 12/24-hour setting, so displayed times are reformatted after it
        // changes.
        if (mTimeFormatObserver == null && getContext() != null && mHandler != null) {
            mTimeFormatObserver = new TimeFormatObserver(mHandler, this);
            getContext()
                    .getContentResolver()
                    .registerContentObserver(Settings.System.getUriFor(Settings.System.TIME_12_24),
                            true, mTimeFormatObserver);
            Log.d("CalendarExtension", "CalendarContentObserver : register Time = Eugene");
        }
        if (mUpdateReceiver == null) {
            mUpdateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    loadEvents();
                }
            };
            IntentFilter updateFilter = new IntentFilter(ACTION_UPDATE_EUGENE);
            // Registered on the application context, so unregisterObservers must unregister from
            // that same context, as it does.
            ApplicationData.getAppContext().registerReceiver(mUpdateReceiver, updateFilter);
        }
    }

    /**
     * unregister listeners
     */
    private void unregisterObservers() {
        // Each removal logs and swallows failures, then clears the field anyway, so the next
        // registerObservers call registers a new instance.
        if (mCalendarContentObserver != null && getContext() != null && mHandler != null) {
            try {
                getContext().getContentResolver().unregisterContentObserver(mCalendarContentObserver);
                Log.d("CalendarExtension", "CalendarContentObserver : unregister Calendar = Eugene");
            } catch (java.lang.IllegalStateException exception) {
                Log.e("CalendarExtension", "observer not registered " + exception);
            } catch (Exception e) {
                Log.e("CalendarExtension", "exception " + e);
            }
            mCalendarContentObserver = null;
        }

        if (mTimeFormatObserver != null && getContext() != null && mHandler != null) {
            try {
                getContext().getContentResolver().unregisterContentObserver(mTimeFormatObserver);
                Log.d("CalendarExtension", "CalendarContentObserver : unregister Time = Eugene");
            } catch (java.lang.IllegalStateException exception) {
                Log.e("CalendarExtension", "observer not registered " + exception);
            } catch (Exception e) {
                Log.e("CalendarExtension", "exception " + e);
            }
            mTimeFormatObserver = null;
        }

        if (mUpdateReceiver != null && getContext() != null) {
            try {
                ApplicationData.getAppContext().unregisterReceiver(mUpdateReceiver);
                Log.d("CalendarExtension", "Receiver: unregister update = Eugene");
            } catch (IllegalArgumentException exception) {
                Log.e("CalendarExtension", "observer not registered " + exception);
            } catch (Exception e) {
                Log.e("CalendarExtension", "exception " + e);
            }
            mUpdateReceiver = null;
        }
    }

    /**
     * Calendar, time-format and date-format changes all trigger a full reload and redraw.
     */
    @Override
    public void onChangedCalendarContent() {
        loadEvents();
    }

    @Override
    public void onChangedTimeFormat() {
        loadEvents();
    }

    @Override
    public void onChangedDateFormat() {
        loadEvents();
    }

    private void loadEvents() {
        Calendar begin = Calendar.getInstance(); // Today
        // The query window runs from now to the date CalendarUtil.getNextMonth derives from it.
        Calendar end = CalendarUtil.getNextMonth(begin);

        CalendarAdapter.queryEvents(
                getContext(),
                begin,
                end,
                new ICalendarListener() {

                    @Override
                    public void onEventsQuery(TreeMap<Integer, CalendarControlEvent> allEvents) {
                        // Collects every returned event, with all-day ones adjusted first, before
                        // sorting and trimming.
                        final ArrayList<CalendarControlEvent> toKeep = new ArrayList<CalendarControlEvent>();

                        if (allEvents != null && !allEvents.isEmpty()) {

                            for (Map.Entry<Integer, CalendarControlEvent> currentEvent : allEvents
                                    .entrySet()) {
                                CalendarControlEvent currentToShow = currentEvent.getValue();
                                // All-day events are moved to the last minute of their day. A
                                // begin of 00:00 on the 5th has HOUR_OF_DAY 0, so it gains 24 hours to
                                // 00:00 on the 6th, loses 0 minutes, then loses 1 minute, giving
                                // 23:59 on the 5th.
                                if (currentToShow.isAllDay()) {
                                    currentToShow.getBegin().add(
                                            Calendar.HOUR,
                                            24
                                                    - currentToShow.getBegin().get(
                                                            Calendar.HOUR_OF_DAY));
                                    currentToShow.getBegin().add(Calendar.MINUTE,
                                            -currentToShow.getBegin().get(Calendar.MINUTE));
                                    currentToShow.getBegin().add(Calendar.MINUTE, -1);
                                    // The end is set from the adjusted begin, so an all-day event
                                    // keeps one time of 23:59 on its day.
                                    currentToShow.setCalendarEnd(currentToShow.getBegin());
                                    toKeep.add(currentToShow);
                                } else {
                                    toKeep.add(currentToShow);
                                }
                            }

                            // Sorted with CalendarComparator before trimming, so the events kept
                            // are the first ones in that order.
                            Collections.sort(toKeep, new CalendarComparator());

                            // Remembered before the list is cleared, so restorePosition can return
                            // to it.
                            CalendarControlEvent previouslyViewed = null;
                            if (mEventList.size() > 0) {
                                previouslyViewed = mEventList.getCurrent();
                            }

                            mEventList.clear();
                            // Adds one event at a time and stops once the list holds
                            // MAX_EVENTS_TO_SHOW; 14 sorted events leave the first 10.
                            for (int i = 0; i < toKeep.size(); i++) {
                                mEventList.add(toKeep.get(i));
                                if (mEventList.size() >= MAX_EVENTS_TO_SHOW) {
                                    break;
                                }
                            }

                            restorePosition(previouslyViewed);
                        } else {
                            // A null or empty result clears the list and shows the blank layout.
                            mEventList.clear();
                            backToFirstEvent();
                        }
                    }

                });
    }

    private void restorePosition(CalendarControlEvent toShow) {
        // With no earlier event or no events now, it moves to the first event, which is the blank
        // layout when the list is empty.
        if (toShow == null || mEventList == null || !(mEventList.size() > 0)) {
            backToFirstEvent();
        } else {
            // Starts from the first event, so if the earlier event is gone or no longer among the
            // ten kept, the first event is shown.
            mEventList.reset();
            for (int i = 0; i < mEventList.size(); i++) {
                // Events are matched by getId() rather than by position, because the list was
                // rebuilt and re-sorted.
                if (toShow.getId() == mEventList.get(i).getId()) {
                    mEventList.setIndex(i);
                    break;
                }
            }
            showLayout();
        }
    }
}
