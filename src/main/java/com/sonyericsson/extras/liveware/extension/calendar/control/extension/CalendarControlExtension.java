/*
 * Shows the calendar events from a week before today to two weeks after as a scrollable list on
 * the watch, with one divider per day followed by that day's events. onResume sets the dates in
 * setupDates and asks CalendarAdapter for events. Results come back through onEventsQuery, which
 * rebuilds mListContent via getSortedEvents and setupListContent and then pushes the layout, the
 * item count and a scroll position. If there is nothing to show, it switches to
 * NoEventControlExtension instead. Clicks open DetailControlExtension or a long-press menu, and
 * mCurrentMenuType tells onMenuItemSelected which of the two menus its item id belongs to.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control.extension;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sonyericsson.extras.liveware.extension.calendar.control.CalendarExtensionService;
import com.sonyericsson.extras.liveware.extension.calendar.control.ILoadAppPackages;
import com.sonyericsson.extras.liveware.extension.calendar.control.LoadApplicationTask;
import com.sonyericsson.extras.liveware.extension.calendar.control.R;
import com.sonyericsson.extras.liveware.extension.calendar.control.controller.ControlManagerSmartWatch2;
import com.sonyericsson.extras.liveware.extension.calendar.control.controller.ManagedControlExtension;
import com.sonyericsson.extras.liveware.extension.calendar.control.events.CalendarControlEvent;
import com.sonyericsson.extras.liveware.extension.calendar.control.listener.ICalendarListener;
import com.sonyericsson.extras.liveware.extension.calendar.control.util.CalendarAdapter;
import com.sonyericsson.extras.liveware.extension.calendar.control.util.CalendarComparator;
import com.sonyericsson.extras.liveware.extension.calendar.control.util.CalendarUtil;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class will create the calendar content for the Control API.
 */
public class CalendarControlExtension extends ManagedControlExtension implements ICalendarListener,
        ILoadAppPackages {

    /**
     * The menu Id for the 'View in Calendar' menu item.
     */
    public static final int MENU_ITEM_OPEN_CALENDAR = 0;

    /**
     * The menu Id for the 'Scroll to today' menu item.
     */
    public static final int MENU_ITEM_SCROLL_TO_TODAY = 1;

    /**
     * The menu Id for the 'View on phone' menu item.
     */
    public static final int MENU_ITEM_VIEW_ON_PHONE = 0;

    /**
     * List item id used for the day dividers.
     */
    private static final int DIVIDER_ID = -55;

    /**
     * Extra key constant for last know position for the list.
     */
    private static final String EXTRA_LAST_KNOW_POSITION = "EXTRA_LAST_KNOW_POSITION";

    /**
     * Handler taken from the control manager in the constructor.
     */
    private final Handler mHandler;

    /**
     * List content for the List view.
     */
    private List<ControlListItem> mListContent = null;

    /**
     * The current menu type.
     */
    private MenuType mCurrentMenuType = MenuType.MENU_LIST_VIEW;

    /**
     * Current selected list item
     */
    private ControlListItem mSelectedControlListItem = null;

    /**
     * Current long pressed list item
     */
    private ControlListItem mLongPressedItem = null;

    /**
     * State of long pressed item
     */
    private ListItemState mLongPressedItemState = null;

    /**
     * Moment the current query was built in setupDates; isToday and setupListContent compare day
     * dividers against it.
     */
    private Calendar mNow;

    /**
     * Start of the query window, seven days before mNow.
     */
    private Calendar mPast;

    /**
     * End of the query window, fourteen days after mNow.
     */
    private Calendar mFuture;

    /**
     * List position to scroll to for "today", set by setupListContent; -1 until a list has been
     * built.
     */
    private int mNowIndex = -1;

    /**
     * Calendar events retrieved from the calendar Content Provider.
     */
    private TreeMap<Integer, CalendarControlEvent> mCalendarEvents = null;

    /**
     * Position the list was last at; updated on selection and click, and restored from the intent
     * extra when returning from the detail view.
     */
    private int mLastKnowPosition = 0;

    /**
     * Starts true and is set again in onPause, so the first query result after a resume always
     * redraws the list even if the events are unchanged; it also stops content-change callbacks
     * from querying while paused.
     */
    private boolean mIsPaused = true;

    /**
     * When true, the next redraw scrolls to mNowIndex instead of mLastKnowPosition; onEventsQuery
     * clears it after using it once.
     */
    private boolean mMoveToToday = true;

    /**
     * Menu that is currently shown; the menu item ids overlap (MENU_ITEM_OPEN_CALENDAR and
     * MENU_ITEM_VIEW_ON_PHONE are both 0), so this is needed to tell them apart.
     */
    private enum MenuType {
        MENU_LIST_VIEW("MenuType.MENU_LIST_VIEW"),
        MENU_LONG_PRESS("MenuType.MENU_LONG_PRESS");

        private final String name;

        private MenuType(String text) {
            name = text;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Visual state of a long-pressed list item; PRESSED swaps its layout to the pressed variant
     * and NORMAL swaps it back.
     */
    private enum ListItemState {
        PRESSED("ListItemState.PRESSED"),
        NORMAL("ListItemState.NORMAL");

        private final String name;

        private ListItemState(String text) {
            name = text;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Create the extension.
     *
     * @param context The context.
     * @param hostAppPackageName Package name of host application.
     * @param controlManager Manager of LiveWare Control.
     * @param intent The intent that started this control.
     */
    public CalendarControlExtension(final Context context, final String hostAppPackageName,
            final ControlManagerSmartWatch2 controlManager, final Intent intent) {
        super(context, hostAppPackageName, controlManager, intent,
                CalendarControlExtension.class.getName());
        Log.d("CalendarExtension", "ListControl constructor");
        // Stores the handler of the same control manager that later starts the detail and no-event
        // controls.
        mHandler = mControlManager.getHandler();
    }

    @Override
    public void onEventsQuery(final TreeMap<Integer, CalendarControlEvent> events) {
        Log.d("CalendarExtension", "CalendarControlExtension.onEventsQuery");

        // Compares the new result with the stored events, so unchanged data does not redraw the
        // list and reset the scroll position.
        boolean isEquals = equals(events);

        // The first result after a pause is always treated as changed, so the layout is shown
        // again after the control comes back.
        if (mIsPaused) {
            isEquals = false;
            mIsPaused = false;
        }

        if (!isEquals) {
            mCalendarEvents = events;
            setupListContent();
        }

        // The list is only shown when it has at least one divider; a null list (no events at all)
        // falls through to the no-event screen.
        if (mListContent != null && !mListContent.isEmpty()) {
            if (!isEquals) {
                showLayout(R.layout.layout_list, null);
                sendListCount(R.id.listView, mListContent.size());
                // Scrolls to today only on the first redraw after a resume that asked for it;
                // later redraws keep the user's position.
                if (mMoveToToday) {
                    sendListPosition(R.id.listView, mNowIndex);
                    mMoveToToday = false;
                } else {
                    sendListPosition(R.id.listView, mLastKnowPosition);
                }
            }
        } else {
            // Marks this control as not kept in history before switching to the no-event screen.
            getIntent().putExtra("EXTENSION_NO_HISTORY", true);
            mControlManager.startControl(new Intent(mContext, NoEventControlExtension.class));
        }
    }

    /**
     * Order-insensitive comparison with mCalendarEvents: both null counts as equal, a null on only
     * one side or a different size counts as different. Otherwise each old event must match at
     * least one new event by equalsEvent, or by both being null. A single new event may satisfy
     * several old ones, so two maps of the same size that differ only in duplicates can compare
     * equal.
     */
    private boolean equals(final TreeMap<Integer, CalendarControlEvent> events) {
        boolean isEquals = true;
        if ((mCalendarEvents != null && events == null)
                || (mCalendarEvents == null && events != null)) {
            isEquals = false;
        } else if (!(mCalendarEvents == null || events == null)
                && (mCalendarEvents.size() != events.size())) {
            isEquals = false;
        } else if (mCalendarEvents != null) {
            // Stops at the first old event that has no match in the new values; the result is true
            // only if every old event found one.
            for (CalendarControlEvent oldEvent : mCalendarEvents.values()) {
                isEquals = false;
                for (CalendarControlEvent newEvent : events.values()) {
                    if (oldEvent == null && newEvent == null) {
                        isEquals = true;
                        break;
                    }
                    if (!(oldEvent == null || newEvent == null)) {
                        if (oldEvent.equalsEvent(newEvent)) {
                            isEquals = true;
                            break;
                        }
                    }
                }
                if (isEquals == false) {
                    break;
                }
            }
        }
        return isEquals;
    }

    @Override
    public void onResume() {
        Log.d("CalendarExtension", "onResume");
        // When checkIfStartedFromWidget reports a widget launch, this control does no query; the
        // listener passed there opens the detail view for the stored event instead.
        if (!checkIfStartedFromWidget()) {
            // Coming back from the detail view keeps the old scroll position; any other way in
            // scrolls to today.
            if (mPreviousControlName != null
                    && mPreviousControlName.equals(DetailControlExtension.class.getName())) {
                mMoveToToday = false;
            } else {
                mMoveToToday = true;
            }

            // The flag is set by the widget listener in checkIfStartedFromWidget after it opens
            // the detail view; it is cleared here so that only the first return afterwards scrolls
            // to today.
            if (mControlManager != null && mControlManager.isStartedFromWidget()) {
                mControlManager.setStartedFromWidget(false);
                mMoveToToday = true;
            }

            if (mMoveToToday == false) {
                // Reads the position that onListItemClick stored in this control's intent before
                // it opened the detail view; 0 if none was stored.
                mLastKnowPosition = getIntent().getIntExtra(EXTRA_LAST_KNOW_POSITION, 0);
            }

            queryEvents();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Setting this forces the next onEventsQuery to redraw and makes onChangedCalendarContent
        // ignore changes until then.
        mIsPaused = true;
        mPreviousControlName = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestListItem(final int layoutReference, final int listItemPosition) {
        Log.d("CalendarExtension", "onRequestListItem() - position " + listItemPosition);

        // A reference or position of -1 means there is no valid request, so nothing is sent.
        if ((layoutReference == -1) || (listItemPosition == -1)) {
            return;
        }

        if (layoutReference == R.id.listView) {
            ControlListItem item = getControlListItem(listItemPosition);
            if (item != null) {
                sendListItem(item);
            }
        }
    }

    @Override
    public void onListItemSelected(final ControlListItem listItem) {
        super.onListItemSelected(listItem);
        // Keeps mLastKnowPosition in step with the host's selection, so a later redraw in
        // onChangedTimeFormat returns to it.
        mLastKnowPosition = listItem.listItemPosition;
    }

    @Override
    public void onListItemClick(final ControlListItem listItem, final int clickType,
            final int itemLayoutReference) {
        // Click type 0 is a short click, 1 is a long click
        Log.d("CalendarExtension", "onListItemClick."
                + (listItem == null ? "listItem == null"
                        : " Position " + listItem.listItemPosition + ", "
                                + "itemLayoutReference " + itemLayoutReference + ","
                                + "listItemId " + listItem.listItemId + ". " + "Type was: "
                                + ((clickType == 0) ? "SHORT"
                                        : "LONG")));
        // Clicks on a day divider (id DIVIDER_ID) are ignored for both click types.
        if (clickType == 0) {
            if (listItem != null && (listItem.listItemId != DIVIDER_ID)) {
                // Stores the position in this control's own intent so that onResume can restore it
                // when the detail view is closed.
                getIntent().putExtra(EXTRA_LAST_KNOW_POSITION, listItem.listItemPosition);
                Intent intent = new Intent(mContext, DetailControlExtension.class);
                // Passes the event whose key in mCalendarEvents equals the list item id;
                // createItem set that id from the event's getId().
                intent.putExtra("EXTRA_INITIAL_POSITION",
                        getCalendarEventById(listItem.listItemId));
                getIntent().putExtra("EXTENSION_NO_HISTORY", false);
                mControlManager.startControl(intent);
                mSelectedControlListItem = listItem;
                mLastKnowPosition = listItem.listItemPosition;
                sendListPosition(R.id.listView, mLastKnowPosition);
                sendListItem(listItem);
            }
        } else if (clickType == 1) {
            if (listItem != null && (listItem.listItemId != DIVIDER_ID)) {
                mSelectedControlListItem = listItem;
                // Swaps the item to its pressed layout before the menu opens; the layout is
                // swapped back in onMenuItemSelected or onTouch.
                changeListItemState(ListItemState.PRESSED, listItem);
                // getMenuLongPress also switches mCurrentMenuType, so the chosen item id is read
                // as a long-press menu item.
                showMenu(getMenuLongPress());
            }
        }
    }

    @Override
    public void onMenuItemSelected(final int menuItem) {
        super.onMenuItemSelected(menuItem);

        // The same numeric id means different actions depending on which menu builder ran last.
        switch (mCurrentMenuType) {
            case MENU_LIST_VIEW:
                switch (menuItem) {
                    case MENU_ITEM_OPEN_CALENDAR:
                        // The task loads package names in the background and reports back to
                        // onPackageLoaded, which opens the calendar app.
                        LoadApplicationTask loadAppTask = new LoadApplicationTask(mContext, this);
                        loadAppTask.execute();
                        break;
                    case MENU_ITEM_SCROLL_TO_TODAY:
                        sendListPosition(R.id.listView, mNowIndex);
                        break;
                }
                break;
            case MENU_LONG_PRESS:
                switch (menuItem) {
                    case MENU_ITEM_VIEW_ON_PHONE:
                        // Uses the item saved by the long click to find the event to show on the
                        // phone.
                        CalendarUtil.viewEventOnCalendar(mContext,
                                getCalendarEventById(mSelectedControlListItem.listItemId));
                        break;
                }
                break;
        }

        // Any menu choice ends the long-press state, so the pressed item returns to its normal
        // layout.
        if (mLongPressedItem != null) {
            changeListItemState(ListItemState.NORMAL, mLongPressedItem);
        }
    }

    @Override
    public void onKey(final int action, final int keyCode, final long timeStamp) {
        super.onKey(action, keyCode, timeStamp);
        // Show the menu when the back (8) or options (4) key is released (1)
        if (action == 1 && (keyCode == 8
                || keyCode == 4)) {
            showMenu(getMenuListView());
        }
    }

    @Override
    public void onTouch(final ControlTouchEvent event) {
        super.onTouch(event);
        // Any touch also clears a pressed item that is still shown after its menu was dismissed.
        if (mLongPressedItem != null) {
            changeListItemState(ListItemState.NORMAL, mLongPressedItem);
        }
    }

    protected ControlListItem getControlListItem(final int position) {
        // Returns null for a position outside the list or for a null entry, so onRequestListItem
        // sends nothing for it.
        return (position >= 0 && position < mListContent.size() && mListContent.get(position) != null)
                ? mListContent.get(position) : null;
    }

    /**
     * Build the List view content and store reference position to "today" event.
     */
    private void setupListContent() {
        // No events leaves mListContent null, which onEventsQuery treats as empty and answers with
        // the no-event screen.
        if (mCalendarEvents != null && !mCalendarEvents.isEmpty()) {
            mListContent = new ArrayList<ControlListItem>();
            mNowIndex = -1;

            TreeMap<Calendar, ArrayList<CalendarControlEvent>> eventByDay = getSortedEvents();

            // position is the index the next item will get in mListContent and is stored in the
            // item, so list positions and list indices stay equal. Example: a day with two events,
            // then today with one event gives divider 0, events 1 and 2, today's divider 3, event
            // 4, and mNowIndex 3.
            int position = 0;
            for (Map.Entry<Calendar, ArrayList<CalendarControlEvent>> eventByDayEntry : eventByDay
                    .entrySet()) {
                Calendar calendarDay = eventByDayEntry.getKey();

                String dayOfTheWeek = CalendarUtil
                        .getFormattedDayOfWeek(calendarDay, Calendar.SHORT);
                String date = CalendarUtil.getFormattedDate(mContext, calendarDay);

                // Today's divider uses the pressed-divider layout and always becomes the scroll
                // target, overwriting any value set earlier.
                if (isToday(calendarDay)) {
                    mNowIndex = position;
                    mListContent.add(createDivider(position, DIVIDER_ID, true, dayOfTheWeek, date));
                } else {
                    // Without events today, the first later day sets mNowIndex. Later ones leave
                    // it unchanged.
                    if (calendarDay.after(mNow)) {
                        if (mNowIndex < 0) {
                            mNowIndex = position;
                        }
                    }
                    mListContent
                            .add(createDivider(position, DIVIDER_ID, false, dayOfTheWeek, date));
                }
                // Counts the divider itself before the events of its day are added.
                position++;

                ArrayList<CalendarControlEvent> arrayEvents = eventByDayEntry.getValue();
                if (arrayEvents != null && !arrayEvents.isEmpty()) {
                    for (CalendarControlEvent event : arrayEvents) {
                        if (event != null) {
                            int icon = event.getCalendarColor();
                            String eventTime;
                            // Timed events show their formatted start time; all-day events show a
                            // fixed string instead.
                            if (!event.isAllDay()) {
                                eventTime = CalendarUtil.getFormattedTime(mContext,
                                        event.getBegin());
                            } else {
                                eventTime = mContext.getString(R.string.event_all_day);
                            }
                            String header = event.getTitle();
                            String location = event.getLocation();
                            // Events with a non-blank location get the three-line layout; the
                            // others get the single-line layout without a location bundle.
                            if (!CalendarUtil.isEmptyOrBlank(location)) {
                                mListContent.add(createItem(position, event.getId(), false, icon,
                                        eventTime, header, location));
                            } else {
                                mListContent.add(createItem(position, event.getId(), false, icon,
                                        eventTime, header));
                            }
                            // Only incremented for non-null events, because only those were added
                            // to the list.
                            position++;
                        }
                    }
                }
            }
            // When every day lies in the past and none is today, the list scrolls to its top.
            if (mNowIndex < 0) {
                mNowIndex = 0;
            }
        } else {
            mListContent = null;
        }
    }

    /**
     * Groups the events by calendar day (day, month and year of the start) and returns the groups
     * in time order. Each group is keyed by the start of the first event seen for that day, so the
     * TreeMap orders days by that moment. Finding the group is a linear scan over the days already
     * collected, which is fine for a window of about three weeks.
     */
    private TreeMap<Calendar, ArrayList<CalendarControlEvent>> getSortedEvents() {
        TreeMap<Calendar, ArrayList<CalendarControlEvent>> eventByDay =
                new TreeMap<Calendar, ArrayList<CalendarControlEvent>>();
        if (mCalendarEvents != null) {
            for (Map.Entry<Integer, CalendarControlEvent> calendarEventEntry : mCalendarEvents
                    .entrySet()) {
                boolean isFound = false;
                Calendar eventBegin = calendarEventEntry.getValue().getBegin();
                int eventDay = eventBegin.get(Calendar.DAY_OF_MONTH);
                int eventMonth = eventBegin.get(Calendar.MONTH);
                int eventYear = eventBegin.get(Calendar.YEAR);
                for (Map.Entry<Calendar, ArrayList<CalendarControlEvent>> eventByDayEntry : eventByDay
                        .entrySet()) {

                    Calendar calendarEventByDay = eventByDayEntry.getKey();
                    int day = calendarEventByDay.get(Calendar.DAY_OF_MONTH);
                    int month = calendarEventByDay.get(Calendar.MONTH);
                    int year = calendarEventByDay.get(Calendar.YEAR);
                    // Two starts fall on the same day only when day of month, month and year all
                    // agree; the time of day is ignored.
                    if (day == eventDay && month == eventMonth && year == eventYear) {
                        isFound = true;
                        ArrayList<CalendarControlEvent> arrayEvents = eventByDayEntry.getValue();
                        CalendarControlEvent event = calendarEventEntry.getValue();
                        if (arrayEvents == null) {
                            arrayEvents = new ArrayList<CalendarControlEvent>();
                        }
                        if (event != null) {
                            arrayEvents.add(event);
                        }
                        break;
                    }
                }
                if (!isFound) {
                    ArrayList<CalendarControlEvent> arrayEvents =
                            new ArrayList<CalendarControlEvent>();
                    arrayEvents.add(calendarEventEntry.getValue());
                    // The first event of a day creates its group, keyed by that event's own start
                    // Calendar.
                    eventByDay.put(eventBegin, arrayEvents);
                }
            }
        }

        for (ArrayList<CalendarControlEvent> array : eventByDay.values()) {
            // Within each day the events are then put in CalendarComparator order, independent of
            // the order they came in from mCalendarEvents.
            Collections.sort(array, new CalendarComparator());
        }
        return eventByDay;

    }

    /**
     * Change List view item layout depending on the item state.
     *
     * @param state List item pressed state
     * @param listItem The list item to change
     */
    private void changeListItemState(final ListItemState state, final ControlListItem listItem) {
        Log.d("CalendarExtension",
                "changeListItemState" + " - index:" + listItem.listItemPosition
                        + " state:" + state.toString());

        // Remembers the item so that a later menu choice or touch can restore it; NORMAL clears
        // the reference again.
        mLongPressedItem = listItem;
        mLongPressedItemState = state;

        try {
            int pos = listItem.listItemPosition;
            // Looks the item up by position so that the stored entry in mListContent is changed,
            // and later onRequestListItem calls return the same layout.
            ControlListItem item = mListContent.get(pos);
            boolean changed = false;
            // Only the two event layouts have pressed variants; a divider layout matches neither
            // branch and stays unchanged.
            if (mLongPressedItemState == ListItemState.PRESSED) {
                if (item.dataXmlLayout == R.layout.item_list) {
                    item.dataXmlLayout = R.layout.item_list_pressed;
                    changed = true;
                } else if (item.dataXmlLayout == R.layout.item_list_single) {
                    item.dataXmlLayout = R.layout.item_list_single_pressed;
                    changed = true;
                }
            } else {
                if (item.dataXmlLayout == R.layout.item_list_pressed) {
                    item.dataXmlLayout = R.layout.item_list;
                    changed = true;
                } else if (item.dataXmlLayout == R.layout.item_list_single_pressed) {
                    item.dataXmlLayout = R.layout.item_list_single;
                    changed = true;
                }
                mLongPressedItem = null;
            }

            // Sends the item only when its layout really changed, avoiding a redundant update.
            if (changed) {
                sendListItem(item);
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e("CalendarExtension",
                    "index:" + listItem.listItemPosition + " state:" + state.toString(), e);
        }
    }

    /**
     * True when the calendar falls on the same date as mNow; false if either is null.
     */
    private boolean isToday(final Calendar calendar) {
        return (calendar != null && mNow != null
                && calendar.get(Calendar.DAY_OF_MONTH) == mNow.get(Calendar.DAY_OF_MONTH)
                && calendar.get(Calendar.MONTH) == mNow.get(Calendar.MONTH)
                && calendar.get(Calendar.YEAR) == mNow.get(Calendar.YEAR));
    }

    /**
     * Create a control list item with a location line.
     *
     * @param position reference to the item position
     * @param id item id
     * @param isPressed item pressed state
     * @param icon calendar color of the item
     * @param time item text time
     * @param header item text header
     * @param location item text location
     * @return The list item with given parameters.
     */
    private ControlListItem createItem(final int position, final int id, final boolean isPressed,
            final int icon, final String time, final String header, final String location) {
        ControlListItem item = new ControlListItem();
        item.layoutReference = R.id.listView;
        item.dataXmlLayout = R.layout.item_list;
        item.listItemId = id;
        item.listItemPosition = position;

        // The icon is a small circle in the calendar's color, sent as bytes under the "data" key.
        byte[] array = CalendarUtil.bitmapToByteArray(updateNotificationIcon(icon));

        Bundle iconBundle = new Bundle();
        iconBundle.putInt("layout_reference", R.id.notificationIcon);
        iconBundle.putByteArray("data", array);

        Bundle headerBundle = new Bundle();
        headerBundle.putInt("layout_reference", R.id.notificationHeader);
        headerBundle.putString("text_from extension", header);

        Bundle locationBundle = new Bundle();
        locationBundle.putInt("layout_reference", R.id.notificationLocation);
        locationBundle.putString("text_from extension", location);

        Bundle timeBundle = new Bundle();
        timeBundle.putInt("layout_reference", R.id.notificationTime);
        timeBundle.putString("text_from extension", time);

        // Order of the bundles: icon, header, location, time; each bundle names its target view
        // through "layout_reference".
        item.layoutData = new Bundle[4];
        item.layoutData[0] = iconBundle;
        item.layoutData[1] = headerBundle;
        item.layoutData[2] = locationBundle;
        item.layoutData[3] = timeBundle;
        return item;
    }

    /**
     * Create a control list item without a location line.
     *
     * @param position reference to the item position
     * @param id item id
     * @param isPressed item pressed state
     * @param icon calendar color of the item
     * @param time item text time
     * @param header item text header
     * @return The list item with given parameters.
     */
    private ControlListItem createItem(final int position, final int id, final boolean isPressed,
            final int icon, final String time, final String header) {
        ControlListItem item = new ControlListItem();
        item.layoutReference = R.id.listView;
        // Single-line layout; changeListItemState maps it to item_list_single_pressed.
        item.dataXmlLayout = R.layout.item_list_single;
        item.listItemId = id;
        item.listItemPosition = position;

        byte[] array = CalendarUtil.bitmapToByteArray(updateNotificationIcon(icon));

        Bundle iconBundle = new Bundle();
        iconBundle.putInt("layout_reference", R.id.notificationIcon);
        iconBundle.putByteArray("data", array);

        Bundle headerBundle = new Bundle();
        headerBundle.putInt("layout_reference", R.id.notificationHeader);
        headerBundle.putString("text_from extension", header);

        Bundle timeBundle = new Bundle();
        timeBundle.putInt("layout_reference", R.id.notificationTime);
        timeBundle.putString("text_from extension", time);

        // Three bundles: icon, header, time, with no location view.
        item.layoutData = new Bundle[3];
        item.layoutData[0] = iconBundle;
        item.layoutData[1] = headerBundle;
        item.layoutData[2] = timeBundle;
        return item;
    }

    /**
     * Draws a 6 by 6 pixel bitmap whose whole area is a circle of radius 3 centred at (3, 3),
     * filled with the given color.
     */
    private Bitmap updateNotificationIcon(int icon) {
        RelativeLayout layout = new RelativeLayout(mContext);
        layout.setLayoutParams(new ViewGroup.LayoutParams(6, 6));

        // Draw a small circle filled with the calendar color
        Bitmap layoutBitmap = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
        // Fixed density, so the bitmap's scaling does not depend on the device's screen density.
        layoutBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        Canvas canvas = new Canvas(layoutBitmap);

        Paint paint = new Paint();

        // A positive value is negated before use, so 5 becomes -5; zero and negative values are
        // used unchanged.
        if (icon > 0) {
            paint.setColor(icon * -1);
        } else {
            paint.setColor(icon);
        }
        canvas.drawCircle(3, 3, 3, paint);

        return layoutBitmap;
    }

    /**
     * Create a divider box to the list.
     *
     * @param position reference to the item position
     * @param id item id
     * @param isPressed whether the divider uses the pressed (today) layout
     * @param dayOfTheWeek item text dayOfTheWeek
     * @param date item text date
     * @return The list item with given parameters.
     */
    private ControlListItem createDivider(final int position, final int id,
            final boolean isPressed, final String dayOfTheWeek, final String date) {
        ControlListItem item = new ControlListItem();
        item.layoutReference = R.id.listView;
        // Today's divider uses the pressed divider layout so that it stands out; the other days
        // use the plain divider.
        item.dataXmlLayout = (isPressed) ? R.layout.item_list_divider_pressed
                : R.layout.item_list_divider;
        // Every divider gets the same id, DIVIDER_ID, which the click handler checks to ignore
        // clicks on dividers.
        item.listItemId = id;
        item.listItemPosition = position;

        Bundle iconBundle = new Bundle();
        iconBundle.putInt("layout_reference", R.id.dividerDayOfTheWeek);
        iconBundle.putString("text_from extension", dayOfTheWeek);

        Bundle headerBundle = new Bundle();
        headerBundle.putInt("layout_reference", R.id.divideDate);
        headerBundle.putString("text_from extension", date);

        item.layoutData = new Bundle[2];
        item.layoutData[0] = iconBundle;
        item.layoutData[1] = headerBundle;
        return item;
    }

    /**
     * Display List view options menu items
     */
    private Bundle[] getMenuListView() {
        Log.d("CalendarExtension", "getMenuListView");
        // Switching the menu type here is what makes onMenuItemSelected read the ids as list-view
        // menu items.
        mCurrentMenuType = MenuType.MENU_LIST_VIEW;
        final int numberOfItems = 2;
        Bundle[] menuBundle = new Bundle[numberOfItems];
        menuBundle[0] = new Bundle();
        // Item 0 opens the calendar app on the phone; item 1 scrolls back to mNowIndex.
        menuBundle[0].putInt("menuItemId", MENU_ITEM_OPEN_CALENDAR);
        menuBundle[0].putString("menuItemIcon", ExtensionUtils.getUriString(
                mContext, R.drawable.actions_view_in_phone_icon));

        menuBundle[1] = new Bundle();
        menuBundle[1].putInt("menuItemId", MENU_ITEM_SCROLL_TO_TODAY);
        menuBundle[1].putString("menuItemIcon", ExtensionUtils.getUriString(
                mContext, R.drawable.actions_back_to_today_icon));

        return menuBundle;
    }

    /**
     * Display List view options menu items with on long item pressed
     */
    private Bundle[] getMenuLongPress() {
        Log.d("CalendarExtension", "getMenuLongPress");
        // Switches the menu type so the shared id 0 is read as "view on phone" instead of "open
        // calendar".
        mCurrentMenuType = MenuType.MENU_LONG_PRESS;
        final int numberOfItems = 1;

        Bundle[] menuBundle = new Bundle[numberOfItems];
        menuBundle[0] = new Bundle();
        menuBundle[0].putInt("menuItemId", MENU_ITEM_VIEW_ON_PHONE);
        menuBundle[0].putString("menuItemIcon", ExtensionUtils.getUriString(
                mContext, R.drawable.actions_view_in_phone_icon));

        return menuBundle;
    }

    private CalendarControlEvent getCalendarEventById(final int id) {
        // Returns null when no events are loaded or no event has that id.
        return mCalendarEvents != null ? mCalendarEvents.get(id) : null;
    }

    private void queryEvents() {
        // Dates are set again on every query, so a resume on a later day moves the window and the
        // "today" divider.
        setupDates();

        if (mNow != null && mPast != null && mFuture != null) {
            // Results are delivered to this object's onEventsQuery; no query starts unless all
            // three dates are set.
            CalendarAdapter.queryEvents(mContext, mPast, mFuture, this);
        }
    }

    private void setupDates() {
        // Example: at noon on the 15th, the window runs from noon on the 8th to noon on the 29th
        // of the same month.
        mNow = Calendar.getInstance();

        mPast = Calendar.getInstance();
        mPast.add(Calendar.DAY_OF_MONTH, -7);

        mFuture = Calendar.getInstance();
        mFuture.add(Calendar.DAY_OF_MONTH, 14);
    }

    @Override
    public void onChangedCalendarContent() {
        // While paused, content changes are ignored; the query in the next onResume picks them up.
        if (!mIsPaused) {
            queryEvents();
        }
    }

    @Override
    public void onChangedTimeFormat() {
        // Event times are formatted when the items are built, so the list is rebuilt to apply the
        // new time format, keeping the last scroll position.
        setupListContent();
        if (mListContent != null && !mListContent.isEmpty()) {
            showLayout(R.layout.layout_list, null);
            sendListCount(R.id.listView, mListContent.size());
            sendListPosition(R.id.listView, mLastKnowPosition);
        }
    }

    @Override
    public void onChangedDateFormat() {
    }

    @Override
    public void onPackageLoaded(final ArrayList<String> packagesList) {
        // Called with the packages found by the LoadApplicationTask started from the list-view
        // menu.
        CalendarUtil.viewCalendar(mContext, packagesList);
    }

    /**
     * Returns what findCalendarEventFromPreference reports, which onResume treats as a widget
     * launch. The listener given to it looks up the event with the stored id among the queried
     * events, opens the detail view for it, and sets the started-from-widget flag that onResume
     * later clears to scroll to today.
     */
    private boolean checkIfStartedFromWidget() {
        final int id = CalendarExtensionService.getEventIdFromPreference();
        boolean isFromWidget = CalendarExtensionService
                .findCalendarEventFromPreference(new ICalendarListener() {

                    @Override
                    public void onEventsQuery(TreeMap<Integer, CalendarControlEvent> events) {
                        CalendarControlEvent event = CalendarExtensionService.getEventFromPreference(id,
                                events);
                        // If the stored id matches no event, nothing is started.
                        if (event != null) {
                            Intent intent = new Intent(mContext, DetailControlExtension.class);
                            intent.putExtra("EXTRA_INITIAL_POSITION", event);
                            getIntent().putExtra("EXTENSION_NO_HISTORY", false);
                            mControlManager.startControl(intent);
                            mControlManager.setStartedFromWidget(true);
                        }
                    }
                });

        return isFromWidget;
    }
}
