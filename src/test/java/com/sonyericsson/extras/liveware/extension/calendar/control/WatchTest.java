/*
 * Tests the watch-facing side by acting as its host: each test builds a Phone, one calendar and a
 * WatchHost, sends the host's intents and reads back what the app sent. send() always follows a
 * host intent with Phone.run(), so replies are in mWatch.received when it returns. Changes made
 * straight on the provider, settings or preferences need their own run(). connect() registers,
 * starts and resumes the control before any list, key or menu intent is sent. Widget tests use
 * startWidget() instead, which registers and refreshes instance 7.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control;

import static com.sonyericsson.extras.liveware.extension.util.ExtensionService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.Settings;

import com.sonyericsson.extras.liveware.extension.calendar.control.preference.CalendarPreferenceActivity;
import com.sonyericsson.extras.liveware.extension.calendar.control.util.CalendarUtil;
import com.sonyericsson.extras.liveware.extension.calendar.control.widget.CalendarWidget1x3;
import com.sonyericsson.extras.liveware.extension.calendar.control.widget.CalendarWidget2x5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import standin.WatchHost;

/**
 * The watch host's screens, through ExtensionReceiver and CalendarExtensionService.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    /**
     * These three fields are set by setUp(), which each test calls first. Every helper below reads
     * them.
     */
    private Phone mPhone;

    private WatchHost mWatch;

    private long mCalendar;

    /**
     * Creates the phone before the host, so the provider, the time zone and the permission state
     * exist when the first intent is handled. mCalendar is the calendar every event goes into.
     */
    private void setUp(boolean granted) {
        mPhone = new Phone(granted);
        mCalendar = mPhone.calendar("Personal", 0xFF3F51B5);
        mWatch = new WatchHost(mPhone.app, "watch.host");
    }

    /**
     * Running right after each send means replies the app posts to the main looper are already
     * recorded when the caller reads them.
     */
    private void send(Intent intent) {
        mWatch.send(intent);
        mPhone.run();
    }

    /**
     * Takes the host as a parameter so that a second host of another kind can register. The widget
     * size is always 215x68.
     */
    private void register(WatchHost watch, int width, int height) {
        send(watch.intent(ACTION_REGISTER_REQUEST).putExtra(EXTRA_CONTROL_API_VERSION, 2)
                .putExtra(EXTRA_DISPLAY_WIDTH, width).putExtra(EXTRA_DISPLAY_HEIGHT, height)
                .putExtra(EXTRA_WIDGET_WIDTH, 215).putExtra(EXTRA_WIDGET_HEIGHT, 68));
    }

    private void connect() {
        register(mWatch, 220, 176);
        send(mWatch.intent(ACTION_CONTROL_START));
        send(mWatch.intent(ACTION_CONTROL_RESUME));
    }

    /**
     * Searches from the end so the newest reply with that action wins. It returns null when none
     * came, which tests use to assert that something was not sent.
     */
    private Intent last(String action) {
        for (int i = mWatch.received.size() - 1; i >= 0; i--) {
            if (mWatch.received.get(i).getAction().equals(action)) {
                return mWatch.received.get(i);
            }
        }
        return null;
    }

    /**
     * Layout id of the newest ACTION_SHOW_LAYOUT, or 0 when it lacks one. It throws a
     * NullPointerException if no layout was ever shown.
     */
    private int lastLayout() {
        return last(ACTION_SHOW_LAYOUT).getIntExtra(EXTRA_DATA_XML_LAYOUT, 0);
    }

    /**
     * Returns the newest ACTION_LIST_ITEM. That is the reply to this request only if the app
     * answered during send's run; otherwise it is an older item.
     */
    private Intent item(int layoutReference, int position) {
        send(mWatch.intent(ACTION_LIST_REQUEST_ITEM).putExtra(EXTRA_LAYOUT_REFERENCE, layoutReference)
                .putExtra(EXTRA_LIST_ITEM_POSITION, position));
        return last(ACTION_LIST_ITEM);
    }

    /**
     * Echoes the id and position the app put in the item, as a host would, with -1 for a missing
     * extra. The tests use click type 0 for a short press and 1 for a long press.
     */
    private void click(Intent item, int clickType) {
        send(mWatch.intent(ACTION_LIST_ITEM_CLICK)
                .putExtra(EXTRA_LAYOUT_REFERENCE, R.id.listView).putExtra(EXTRA_CLICK_TYPE, clickType)
                .putExtra(EXTRA_LIST_ITEM_ID, item.getIntExtra(EXTRA_LIST_ITEM_ID, -1))
                .putExtra(EXTRA_LIST_ITEM_POSITION, item.getIntExtra(EXTRA_LIST_ITEM_POSITION, -1)));
    }

    /**
     * Releases a key: 8 is back, 4 is options.
     */
    private void key(int keyCode) {
        send(mWatch.intent(ACTION_CONTROL_KEY).putExtra(EXTRA_ACTION, 1)
                .putExtra(EXTRA_KEY_CODE, keyCode));
    }

    private void menu(int menuItemId) {
        send(mWatch.intent(ACTION_MENU_ITEM_SELECTED).putExtra(EXTRA_MENU_ITEM_ID, menuItemId));
    }

    /**
     * Collects layout texts in array order, skipping null bundles and bundles without a text.
     * Indices in the tests therefore count only the entries that carry text.
     */
    private static List<String> texts(Intent intent) {
        List<String> texts = new ArrayList<String>();
        for (Bundle data : (Bundle[]) intent.getParcelableArrayExtra(EXTRA_LAYOUT_DATA)) {
            if (data != null && data.containsKey(EXTRA_TEXT)) {
                texts.add(data.getString(EXTRA_TEXT));
            }
        }
        return texts;
    }

    /**
     * Zero-padded 24-hour time: five past nine in the evening gives "21:05".
     */
    private static String time24(Calendar time) {
        return String.format("%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
    }

    @Test
    public void registrationAnswersWithTheExtensionItsApiLevelsAndWidgets() {
        setUp(true);
        register(mWatch, 220, 176);
        Intent answer = last(ACTION_REGISTER);
        assertEquals("Calendar", answer.getStringExtra("name"));
        assertEquals(CalendarPreferenceActivity.class.getName(),
                answer.getStringExtra("configurationActivity"));
        assertEquals(CalendarExtensionService.EXTENSION_KEY, answer.getStringExtra("extension_key"));
        // Only the end of the icon URI is compared, the resource id, so the check holds whatever
        // precedes it.
        assertTrue(answer.getStringExtra("extensionIconUri").endsWith("/" + R.drawable.launcher_costanza));
        assertTrue(Arrays.equals(new int[] {2, 0, 0, 0, 3}, answer.getIntArrayExtra(EXTRA_API_VERSIONS)));
        assertTrue(answer.getBooleanExtra(EXTRA_INTERCEPTS_BACK_BUTTON, false));
        assertTrue(answer.getBooleanExtra(EXTRA_DISPLAY_SIZE_SUPPORTED, false));
        assertTrue(answer.getBooleanExtra(EXTRA_WIDGET_SIZE_SUPPORTED, false));
        // Three widget bundles are expected. The first and the third are checked for their class
        // and one size each.
        Bundle[] widgets = (Bundle[]) answer.getParcelableArrayExtra(EXTRA_WIDGETS);
        assertEquals(3, widgets.length);
        assertEquals(CalendarWidget1x3.class.getName(), widgets[0].getString(EXTRA_WIDGET_CLASS));
        assertEquals(129, widgets[0].getInt(EXTRA_WIDGET_WIDTH));
        assertEquals(CalendarWidget2x5.class.getName(), widgets[2].getString(EXTRA_WIDGET_CLASS));
        assertEquals(68, widgets[2].getInt(EXTRA_WIDGET_HEIGHT));
    }

    @Test
    public void aHostOfAnotherKindIsRefused() {
        setUp(true);
        WatchHost other = new WatchHost(mPhone.app, "other.host");
        // A host of another package with a 320x320 display is told its display size is not
        // supported. Its start and resume then bring no reply, leaving that one answer as all it
        // received.
        register(other, 320, 320);
        assertFalse(other.received.get(0).getBooleanExtra(EXTRA_DISPLAY_SIZE_SUPPORTED, true));
        send(other.intent(ACTION_CONTROL_START));
        send(other.intent(ACTION_CONTROL_RESUME));
        assertEquals(1, other.received.size());
    }

    @Test
    public void agendaListsAWeekBackToTwoWeeksAheadByDayScrolledToToday() {
        setUp(true);
        // The events lie at -8, -6, 0, +13 and +15 days. Only the middle three fall in the window,
        // so there are 6 rows: a divider and an event for each of the three days.
        mPhone.event(mCalendar, "Too old", "", "", Phone.at(-8, 0), 60);
        mPhone.event(mCalendar, "Last week", "", "", Phone.at(-6, 0), 60);
        Calendar dentist = Phone.at(0, 1);
        mPhone.event(mCalendar, "Dentist", "Main Street 5", "", dentist, 30);
        mPhone.event(mCalendar, "Review", "", "", Phone.at(13, 0), 60);
        mPhone.event(mCalendar, "Too far", "", "", Phone.at(15, 0), 60);
        connect();

        assertEquals(R.layout.layout_list, lastLayout());
        assertEquals(6, last(ACTION_LIST_COUNT).getIntExtra(EXTRA_LIST_COUNT, 0));
        // Row 2 is today's divider, which also gets the pressed divider layout, and the list is
        // scrolled to it.
        assertEquals(2, last(ACTION_LIST_MOVE).getIntExtra(EXTRA_LIST_ITEM_POSITION, -1));
        assertEquals(R.layout.item_list_divider, item(R.id.listView, 0).getIntExtra(EXTRA_DATA_XML_LAYOUT, 0));
        assertEquals(Arrays.asList("Last week"), texts(item(R.id.listView, 1)).subList(0, 1));
        Intent today = item(R.id.listView, 2);
        assertEquals(R.layout.item_list_divider_pressed, today.getIntExtra(EXTRA_DATA_XML_LAYOUT, 0));
        Intent event = item(R.id.listView, 3);
        // Dentist, which has a location, uses item_list, while Review at row 5, which has none,
        // uses item_list_single.
        assertEquals(R.layout.item_list, event.getIntExtra(EXTRA_DATA_XML_LAYOUT, 0));
        assertEquals("Dentist", texts(event).get(0));
        assertEquals("Main Street 5", texts(event).get(1));
        assertEquals(R.layout.item_list_single,
                item(R.id.listView, 5).getIntExtra(EXTRA_DATA_XML_LAYOUT, 0));
    }

    @Test
    public void calendarAndTimeFormatChangesRedrawTheList() {
        setUp(true);
        // The phone's clock reads about noon, so events one and two hours ahead both fall today.
        Calendar dentist = Phone.at(0, 1);
        mPhone.event(mCalendar, "Dentist", "", "", dentist, 30);
        connect();
        assertEquals(2, last(ACTION_LIST_COUNT).getIntExtra(EXTRA_LIST_COUNT, 0));

        // No host intent is sent here: the provider change alone, drained by run(), must resend
        // the count, now a divider plus two events.
        long review = mPhone.event(mCalendar, "Review", "", "", Phone.at(0, 2), 30);
        mPhone.run();
        assertEquals(3, last(ACTION_LIST_COUNT).getIntExtra(EXTRA_LIST_COUNT, 0));
        ContentValues title = new ContentValues();
        title.put(CalendarContract.Events.TITLE, "Budget review");
        // Renaming Review through the provider must redraw its row at position 2.
        mPhone.app.getContentResolver().update(
                ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, review), title, null, null);
        mPhone.run();
        assertEquals("Budget review", texts(item(R.id.listView, 2)).get(0));

        // The setting is written and its URI notified by hand, so the list rebuilds with the
        // dentist's time in 24-hour form.
        Settings.System.putString(mPhone.app.getContentResolver(), Settings.System.TIME_12_24, "24");
        mPhone.app.getContentResolver().notifyChange(
                Settings.System.getUriFor(Settings.System.TIME_12_24), null);
        mPhone.run();
        assertEquals(time24(dentist), texts(item(R.id.listView, 1)).get(1));
    }

    @Test
    public void noEventScreenSwitchesToTheListWhenAnEventAppears() {
        setUp(true);
        connect();
        assertEquals(R.layout.layout_no_event, lastLayout());

        // The insert alone, drained by run(), must replace the no-event layout with the list.
        mPhone.event(mCalendar, "Dentist", "", "", Phone.at(0, 1), 30);
        mPhone.run();
        assertEquals(R.layout.layout_list, lastLayout());
        // The no-event screen is not kept in the history: back goes to the list's menu.
        key(8);
        assertEquals(2, last(ACTION_MENU_SHOW).getParcelableArrayExtra(EXTRA_MENU_ITEMS).length);
        assertEquals(R.layout.layout_list, lastLayout());
    }

    @Test
    public void clickOpensTheDetailAndBackReturnsToTheSamePosition() {
        setUp(true);
        mPhone.event(mCalendar, "Dentist", "Main Street 5", "Bring the card.\n\nAsk about it.",
                Phone.at(0, 1), 30);
        mPhone.event(mCalendar, "Review", "", "", Phone.at(1, 0), 60);
        connect();
        // Row 1 is Dentist, right after today's divider.
        click(item(R.id.listView, 1), 0);

        assertEquals(R.layout.layout_detail_list, lastLayout());
        // The event's title is sent as a separate text alongside the detail layout.
        assertEquals("Dentist", last(ACTION_SEND_TEXT).getStringExtra(EXTRA_TEXT));
        // The details, the description's header, its two lines and a spacer.
        assertEquals(5, last(ACTION_LIST_COUNT).getIntExtra(EXTRA_LIST_COUNT, 0));
        Intent details = item(R.id.detail_list, 0);
        assertEquals(R.layout.event_detail, details.getIntExtra(EXTRA_DATA_XML_LAYOUT, 0));
        List<String> texts = texts(details);
        assertEquals("Main Street 5", texts.get(0));
        // Text 1 of the details row is not checked. Text 2 is the time range, recognised only by
        // its " - ".
        assertTrue(texts.get(2).contains(" - "));
        assertEquals("Calendar: Personal", texts.get(3));
        // The description's empty middle line gives no row of its own, so its two sentences sit at
        // rows 2 and 3.
        assertEquals("Bring the card.", texts(item(R.id.detail_list, 2)).get(0).trim());
        assertEquals("Ask about it.", texts(item(R.id.detail_list, 3)).get(0).trim());

        key(8);
        assertEquals(R.layout.layout_list, lastLayout());
        // Back restores the clicked row, position 1, rather than today's divider.
        assertEquals(1, last(ACTION_LIST_MOVE).getIntExtra(EXTRA_LIST_ITEM_POSITION, -1));
    }

    @Test
    public void listMenuOpensThePhoneCalendarAndScrollsToToday() {
        setUp(true);
        // Installs a package whose activity answers MAIN with the calendar-app category, so the
        // menu's first item has a phone calendar app to start.
        ComponentName calendarApp = new ComponentName("phone.calendar", "phone.calendar.Main");
        PackageInfo calendarPackage = new PackageInfo();
        calendarPackage.packageName = calendarApp.getPackageName();
        shadowOf(mPhone.app.getPackageManager()).installPackage(calendarPackage);
        shadowOf(mPhone.app.getPackageManager()).addActivityIfNotPresent(calendarApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_APP_CALENDAR);
        shadowOf(mPhone.app.getPackageManager()).addIntentFilterForActivity(calendarApp, filter);
        mPhone.event(mCalendar, "Last week", "", "", Phone.at(-6, 0), 60);
        mPhone.event(mCalendar, "Dentist", "", "", Phone.at(0, 1), 30);
        connect();
        // Scrolling to row 0 first means the move that follows can only come from the menu. Rows
        // are: last week's divider 0, its event 1, today's divider 2.
        send(mWatch.intent(ACTION_LIST_MOVE).putExtra(EXTRA_LIST_ITEM_POSITION, 0));

        key(4);
        assertEquals(2, last(ACTION_MENU_SHOW).getParcelableArrayExtra(EXTRA_MENU_ITEMS).length);
        // Menu item 1 scrolls back to today, row 2. Menu item 0, after reopening the menu, starts
        // the installed calendar app.
        menu(1);
        assertEquals(2, last(ACTION_LIST_MOVE).getIntExtra(EXTRA_LIST_ITEM_POSITION, -1));
        key(4);
        menu(0);
        assertEquals(calendarApp, shadowOf(mPhone.app).getNextStartedActivity().getComponent());
    }

    @Test
    public void scrollToTodayFindsTheNextDayAgainAfterEarlierEventsAreAdded() {
        setUp(true);
        // Before the new events arrive, the rows are the car service day and the haircut day, four
        // rows in all.
        mPhone.event(mCalendar, "Car service", "", "", Phone.at(-3, 0), 60);
        mPhone.event(mCalendar, "Haircut", "", "", Phone.at(2, 0), 60);
        connect();
        mPhone.event(mCalendar, "Gym", "", "", Phone.at(-5, 0), 60);
        mPhone.event(mCalendar, "Lunch", "", "", Phone.at(-4, 0), 60);
        // With gym and lunch added there are 8 rows: gym 0–1, lunch 2–3, car service 4–5, haircut
        // 6–7. No event falls today, so the scroll to today must land on 6, the haircut divider,
        // the first day after today.
        mPhone.run();
        assertEquals(8, last(ACTION_LIST_COUNT).getIntExtra(EXTRA_LIST_COUNT, 0));

        key(4);
        menu(1);
        assertEquals(6, last(ACTION_LIST_MOVE).getIntExtra(EXTRA_LIST_ITEM_POSITION, -1));
    }

    @Test
    public void longPressMarksTheItemAndViewsItOnThePhoneAsDoesTheDetailMenu() {
        setUp(true);
        long dentist = mPhone.event(mCalendar, "Dentist", "", "", Phone.at(0, 1), 30);
        connect();
        Intent event = item(R.id.listView, 1);
        // A long press redraws the row in its pressed single layout and shows a one-item menu.
        click(event, 1);
        assertEquals(R.layout.item_list_single_pressed,
                last(ACTION_LIST_ITEM).getIntExtra(EXTRA_DATA_XML_LAYOUT, 0));
        assertEquals(1, last(ACTION_MENU_SHOW).getParcelableArrayExtra(EXTRA_MENU_ITEMS).length);
        // The menu item opens the event's provider URI on the phone and redraws the row without
        // the pressed look.
        menu(0);
        Intent view = shadowOf(mPhone.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI + "/" + dentist, view.getDataString());
        assertEquals(R.layout.item_list_single,
                last(ACTION_LIST_ITEM).getIntExtra(EXTRA_DATA_XML_LAYOUT, 0));

        // A short press opens the detail, and item 0 of its options menu opens the same event URI.
        click(event, 0);
        key(4);
        menu(0);
        view = shadowOf(mPhone.app).getNextStartedActivity();
        assertEquals(CalendarContract.Events.CONTENT_URI + "/" + dentist, view.getDataString());
    }

    @Test
    public void withoutPermissionThePendingScreenOpensTheSettings() {
        setUp(false);
        connect();
        // Without the permission the pending screen shows. There, back brings up a menu whose item
        // 0 starts the calendar settings screen on the phone.
        assertEquals(R.layout.smartwatch_pending_permission, lastLayout());
        key(8);
        menu(0);
        assertEquals(CalendarPreferenceActivity.class.getName(),
                shadowOf(mPhone.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void widgetTouchOpensTheDetailOfItsEvent() {
        setUp(true);
        mPhone.event(mCalendar, "Dentist", "", "", Phone.at(0, 1), 30);
        mPhone.event(mCalendar, "Review", "", "", Phone.at(0, 2), 30);
        startWidget();
        // A touch on widget instance 7 is expected to make the app ask the host to enter a new
        // level.
        send(mWatch.intent(ACTION_WIDGET_TOUCH).putExtra(EXTRA_WIDGET_INSTANCE_ID, 7));
        assertTrue(last(ACTION_WIDGET_ENTER_NEW_LEVEL) != null);

        // The host then starts the control as usual. The control must open the detail of Dentist,
        // the earlier of the two events, instead of the list.
        send(mWatch.intent(ACTION_CONTROL_START));
        send(mWatch.intent(ACTION_CONTROL_RESUME));
        assertEquals(R.layout.layout_detail_list, lastLayout());
        assertEquals("Dentist", last(ACTION_SEND_TEXT).getStringExtra(EXTRA_TEXT));
        // The request is used once: back shows the list, scrolled to today.
        key(8);
        assertEquals(R.layout.layout_list, lastLayout());
        assertNull(last(ACTION_MENU_SHOW));
    }

    /**
     * Registers the host, then asks for a refresh of the 1x3 widget as instance 7, the id the
     * touch intents repeat. Unlike connect(), no control is started.
     */
    private void startWidget() {
        register(mWatch, 220, 176);
        send(mWatch.intent(ACTION_WIDGET_START_REFRESH)
                .putExtra(EXTRA_WIDGET_CLASS, CalendarWidget1x3.class.getName())
                .putExtra(EXTRA_WIDGET_INSTANCE_ID, 7));
    }

    @Test
    public void widgetShowsTheNextAppointmentUntilItsCalendarIsUnchecked() {
        setUp(true);
        // Breakfast is already over and Review is two days out, so Dentist must be the appointment
        // shown.
        mPhone.event(mCalendar, "Breakfast", "", "", Phone.at(0, -2), 30);
        Calendar dentist = Phone.at(0, 1);
        mPhone.event(mCalendar, "Dentist", "Main Street 5", "", dentist, 30);
        mPhone.event(mCalendar, "Review", "", "", Phone.at(2, 0), 30);
        startWidget();
        Intent shown = last(ACTION_WIDGET_SHOW_LAYOUT);
        assertEquals(R.layout.widget_layout_daa_1x3, shown.getIntExtra(EXTRA_DATA_XML_LAYOUT, 0));
        // The expected texts are the day of the month, the time as the app formats it, the title
        // and the location.
        assertEquals(Arrays.asList(String.valueOf(dentist.get(Calendar.DAY_OF_MONTH)),
                CalendarUtil.getFormattedTime(mPhone.app, dentist), "Dentist", "Main Street 5"),
                texts(shown));

        // Unchecks the calendar the way the settings screen stores it and broadcasts the same
        // update action that screen sends. The widget must then go blank.
        CalendarUtil.initializeEditor(null).putBoolean(CalendarUtil.getPreferenceKey(mCalendar), false)
                .commit();
        mPhone.app.sendBroadcast(new Intent("ACTION_UPDATE_WIDGET"));
        mPhone.run();
        assertEquals(R.layout.widget_layout_daa_blank,
                last(ACTION_WIDGET_SHOW_LAYOUT).getIntExtra(EXTRA_DATA_XML_LAYOUT, 0));
        // A touch on the blank widget must not enter a new level.
        send(mWatch.intent(ACTION_WIDGET_TOUCH).putExtra(EXTRA_WIDGET_INSTANCE_ID, 7));
        assertNull(last(ACTION_WIDGET_ENTER_NEW_LEVEL));
    }

    @Test
    public void widgetShowsAnEventNextMonthOnThisDayAnHourEarlier() {
        setUp(true);
        // Next month, 59 minutes earlier in the day than now. With the phone near noon, that is
        // about 11:01 a month ahead, and it must still be the widget's next appointment.
        Calendar nextMonth = Phone.at(0, -1);
        nextMonth.add(Calendar.MONTH, 1);
        nextMonth.add(Calendar.MINUTE, 1);
        mPhone.event(mCalendar, "Checkup", "", "", nextMonth, 30);
        startWidget();
        assertEquals("Checkup", texts(last(ACTION_WIDGET_SHOW_LAYOUT)).get(2));
    }

    @Test
    public void widgetWithoutPermissionIsBlank() {
        setUp(false);
        startWidget();
        assertEquals(R.layout.widget_layout_daa_blank,
                last(ACTION_WIDGET_SHOW_LAYOUT).getIntExtra(EXTRA_DATA_XML_LAYOUT, 0));
    }

    @Test
    public void widgetShowsAnAllDayEventOnItsDay() {
        // All-day events are stored from UTC midnight, so today's local year, month and day are
        // set on a cleared UTC calendar. The end is one day, 86400000 ms, later.
        setUp(true);
        Calendar today = Calendar.getInstance();
        Calendar utcMidnight = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utcMidnight.clear();
        utcMidnight.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, mCalendar);
        values.put(CalendarContract.Events.TITLE, "Holiday");
        values.put(CalendarContract.Events.ALL_DAY, 1);
        values.put(CalendarContract.Events.DTSTART, utcMidnight.getTimeInMillis());
        values.put(CalendarContract.Events.DTEND, utcMidnight.getTimeInMillis() + 86400000L);
        mPhone.app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        startWidget();
        // The widget must show the local day number, "All day", the title and an empty location
        // text.
        assertEquals(Arrays.asList(String.valueOf(today.get(Calendar.DAY_OF_MONTH)), "All day",
                "Holiday", ""), texts(last(ACTION_WIDGET_SHOW_LAYOUT)));
    }

    @Test
    public void startupReceiverHandsOnItsThreeActionsToTheService() {
        setUp(true);
        // Four actions go straight to the receiver. Only the first three may start
        // CalendarExtensionService, in this order, and the date change starts nothing, as the
        // empty queue at the end shows.
        for (String action : new String[] {Intent.ACTION_PROVIDER_CHANGED, Intent.ACTION_TIME_CHANGED,
                "ACTION_UPDATE_WIDGET", Intent.ACTION_DATE_CHANGED}) {
            new CalendarStartupReceiver().onReceive(mPhone.app, new Intent(action));
        }
        for (String action : new String[] {Intent.ACTION_PROVIDER_CHANGED, Intent.ACTION_TIME_CHANGED,
                "ACTION_UPDATE_WIDGET"}) {
            Intent started = shadowOf(mPhone.app).getNextStartedService();
            assertEquals(action, started.getAction());
            assertEquals(CalendarExtensionService.class.getName(),
                    started.getComponent().getClassName());
        }
        assertNull(shadowOf(mPhone.app).getNextStartedService());
    }
}
