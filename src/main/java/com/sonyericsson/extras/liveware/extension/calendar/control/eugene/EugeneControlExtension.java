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

/**
 * Shows up to ten upcoming calendar events, one at a time, and a tap moves to the next one.
 * Calendar, time-format or update-broadcast changes reload the list and keep the event being
 * viewed where possible.
 */
public class EugeneControlExtension extends ControlManaged implements ILoadAppPackages,
        IObserverListener {

    /**
     * Put before the location text whenever the location icon is shown.
     */
    private static final String IMAGE_WIDTH = "    ";
    /**
     * The description gets 8 lines when there is no location, and 5 when the location line and
     * icon are shown.
     */
    private static final int DESCRIPTION_LINES_NO_LOCATION = 8;
    private static final int DESCRIPTION_LINES_WITH_LOCATION = 5;
    CircularList<CalendarControlEvent> mEventList;
    private Handler mHandler;
    private CalendarContentObserver mCalendarContentObserver;
    private TimeFormatObserver mTimeFormatObserver;
    private static final int MAX_EVENTS_TO_SHOW = 10;
    public static final String ACTION_UPDATE_EUGENE = "ACTION_UPDATE_EUGENE";
    private BroadcastReceiver mUpdateReceiver;

    public EugeneControlExtension(Context context, String pluginId, Messenger mMessenger,
            ControlManager mControlManager, Intent mIntent) {
        super(context, pluginId, mMessenger, mControlManager, mIntent);
    }

    @Override
    public void onStart() {
        // Created before registerObservers(), which skips both content observers while the handler
        // is null. Their change callbacks are delivered on the main looper through it.
        mHandler = new Handler(getContext().getMainLooper());
        registerObservers();
        // Each start begins with an empty list, and the loadEvents() query callback fills it.
        mEventList = new CircularList<CalendarControlEvent>();
        loadEvents();

    }

    @Override
    public void onStop() {
        unregisterObservers();
        super.onStop();
    }

    @Override
    public void onTap(long timeStamp) {
        Dbg.d("onTap " + timeStamp);
        // With no events, a tap changes nothing on screen.
        if (mEventList.size() > 0) {
            showNextEvent();
        }
    }

    /**
     * Show the current event loaded on the SWR30
     */
    private void showLayout() {

        LinearLayout mParent = new LinearLayout(getContext());

        LinearLayout bmp;
        TextView mIndicator;
        // An empty list renders the blank layout instead.
        if (mEventList.size() != 0) {
            bmp = (LinearLayout)LinearLayout.inflate(getContext(), R.layout.eugene_layout, mParent);

            TextView mDay = (TextView)bmp.findViewById(R.id.calendar_day);
            // Antialiasing is turned off on every text view of this layout.
            mDay.getPaint().setAntiAlias(false);
            TextView mTimeBegin = (TextView)bmp.findViewById(R.id.calendar_time_begin);
            mTimeBegin.getPaint().setAntiAlias(false);
            TextView mTitle = (TextView)bmp.findViewById(R.id.calendar_title);
            mTitle.getPaint().setAntiAlias(false);
            ImageView mIcon = (ImageView)bmp.findViewById(R.id.location_icon);
            TextView mLocation = (TextView)bmp.findViewById(R.id.calendar_location);
            mLocation.getPaint().setAntiAlias(false);
            TextView mDescription = (TextView)bmp.findViewById(R.id.calendar_description);
            mDescription.getPaint().setAntiAlias(false);
            mIndicator = (TextView)bmp.findViewById(R.id.calendar_indicator);
            mIndicator.getPaint().setAntiAlias(false);

            String mTime;
            CalendarControlEvent toShow = mEventList.getCurrent();
            // All-day events show a fixed label instead of a start time. Only the day of month of
            // the begin is shown.
            if (!toShow.isAllDay()) {
                mTime = CalendarUtil.getFormattedTime(getContext(), toShow.getBegin());
            } else {
                mTime = getContext().getString(R.string.event_all_day_title_eugene);
            }

            mDay.setText(String.valueOf(toShow.getBegin().get(Calendar.DAY_OF_MONTH)));
            mTimeBegin.setText(mTime);
            mTitle.setText(toShow.getTitle());

            if (TextUtils.isEmpty(toShow.getLocation())) {
                mLocation.setVisibility(View.GONE);
                mIcon.setVisibility(View.GONE);
                mDescription.setLines(DESCRIPTION_LINES_NO_LOCATION);
            } else {
                mLocation.setVisibility(View.VISIBLE);
                mIcon.setVisibility(View.VISIBLE);
                StringBuilder mBuilder = new StringBuilder();
                mBuilder.append(IMAGE_WIDTH).append(toShow.getLocation());
                mLocation.setText(mBuilder);
                mDescription.setLines(DESCRIPTION_LINES_WITH_LOCATION);
            }
            mDescription.setText(toShow.getDescription());

            // The indicator counts from one: the third of seven events gives the arguments 3 and
            // 7.
            mIndicator.setText(getContext().getString(R.string.eugene_indicator,
                    mEventList.getCurrentIndex() + 1, mEventList.size()));
        } else {
            bmp = (LinearLayout)LinearLayout.inflate(getContext(), R.layout.eugene_layout_blank,
                    mParent);
        }
        createBitmap(true);
        bmp.layout(0, 0, bmp.getMeasuredWidth() | View.MeasureSpec.EXACTLY,
                bmp.getMeasuredHeight() | View.MeasureSpec.EXACTLY);

        Bitmap mFinale = renderView(bmp, true);
        showImage(mFinale);
        // The bitmap is recycled right after it is sent, so nothing may use it after showImage.
        mFinale.recycle();

    }

    /**
     * Display the next event
     */
    private void showNextEvent() {
        // Guards next() against an empty list. The blank layout is still drawn.
        if (mEventList.size() != 0) {
            mEventList.next();
        }
        showLayout();
    }

    /**
     * Go back to first
     */
    private void backToFirstEvent() {
        if (mEventList.size() != 0) {
            mEventList.reset();
        }
        showLayout();
    }

    @Override
    public void onPackageLoaded(ArrayList<String> availablePackages) {
        CalendarUtil.viewCalendar(getContext(), availablePackages);
    }

    /**
     * Register observers for calendar and time format changes and the update broadcast
     */
    private void registerObservers() {
        // Each observer is created and registered only while its field is null, so a second call
        // without teardown in between registers nothing new.
        if (mCalendarContentObserver == null && getContext() != null && mHandler != null) {
            mCalendarContentObserver = new CalendarContentObserver(mHandler, this);
            getContext().getContentResolver().registerContentObserver(
                    CalendarContract.Instances.CONTENT_URI, true, mCalendarContentObserver);

            Log.d("CalendarExtension", "CalendarContentObserver : register Calendar = Eugene");
        }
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
                public void onReceive(Context arg0, Intent arg1) {
                    loadEvents();
                }
            };
            IntentFilter mUpdateFilter = new IntentFilter(ACTION_UPDATE_EUGENE);
            // Registered on the application context, so it must be unregistered on that same
            // context.
            ApplicationData.getAppContext().registerReceiver(mUpdateReceiver, mUpdateFilter);
        }
    }

    /**
     * unregister listeners
     */
    private void unregisterObservers() {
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
        // The window runs from now to the date CalendarUtil.getNextMonth returns.
        Calendar mBegin = Calendar.getInstance(); // Today
        Calendar mEnd = CalendarUtil.getNextMonth(mBegin);

        CalendarAdapter.queryEvents(
                getContext(),
                mBegin,
                mEnd,
                new ICalendarListener() {

                    @Override
                    public void onEventsQuery(TreeMap<Integer, CalendarControlEvent> allEvents) {
                        final ArrayList<CalendarControlEvent> toKeep = new ArrayList<CalendarControlEvent>();

                        if (allEvents != null && !allEvents.isEmpty()) {

                            for (Map.Entry<Integer, CalendarControlEvent> currentEvent : allEvents
                                    .entrySet()) {
                                CalendarControlEvent mCurrentToShow = currentEvent.getValue();
                                // All-day events are moved to the last minute of their day. A
                                // begin of 00:00 on the 5th has HOUR_OF_DAY 0, so it gains 24 hours to
                                // 00:00 on the 6th, loses 0 minutes, then loses 1 minute, giving
                                // 23:59 on the 5th.
                                if (mCurrentToShow.isAllDay()) {
                                    mCurrentToShow.getBegin().add(
                                            Calendar.HOUR,
                                            24
                                                    - mCurrentToShow.getBegin().get(
                                                            Calendar.HOUR_OF_DAY));
                                    mCurrentToShow.getBegin().add(Calendar.MINUTE,
                                            -mCurrentToShow.getBegin().get(Calendar.MINUTE));
                                    mCurrentToShow.getBegin().add(Calendar.MINUTE, -1);
                                    // The end is set to that moved begin.
                                    mCurrentToShow.setCalendarEnd(mCurrentToShow.getBegin());
                                    toKeep.add(mCurrentToShow);
                                } else {
                                    toKeep.add(mCurrentToShow);
                                }
                            }

                            // Sorting happens before the cap, so the events kept are the first ten
                            // in comparator order.
                            Collections.sort(toKeep, new CalendarComparator());

                            // The event on screen is remembered before the list is cleared, so
                            // restorePosition can return to it by id.
                            CalendarControlEvent previouslyViewed = null;
                            if (mEventList.size() > 0) {
                                previouslyViewed = mEventList.getCurrent();
                            }

                            mEventList.clear();
                            for (int i = 0; i < toKeep.size(); i++) {
                                mEventList.add(toKeep.get(i));
                                // Checked after each add, so the list never holds more than
                                // MAX_EVENTS_TO_SHOW.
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

    /**
     * Shows the event whose id matches toShow, or the first event if there is no match or toShow
     * is null. Every path ends by drawing the layout.
     */
    private void restorePosition(CalendarControlEvent toShow) {
        if (toShow == null || mEventList == null || !(mEventList.size() > 0)) {
            backToFirstEvent();
        } else {
            mEventList.reset();
            for (int i = 0; i < mEventList.size(); i++) {
                if (toShow.getId() == mEventList.get(i).getId()) {
                    mEventList.setIndex(i);
                    break;
                }
            }
            showLayout();
        }
    }
}
