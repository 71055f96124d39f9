/*
 * Drives the launcher and the two preference screens under Robolectric. Each test builds a fresh
 * Phone first, so the calendar provider, time zone and permission state exist before any activity
 * starts. Screens open through open(), which idles the main looper so queued query results and
 * dialogs are in place. Dialog buttons are pressed through click(), which idles again so the
 * button's effects land before the next assertion.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.calendar.control.eugene.EugenePreferenceActivity;
import com.sonyericsson.extras.liveware.extension.calendar.control.preference.CalendarPreferenceActivity;
import com.sonyericsson.extras.liveware.extension.calendar.control.preference.MonkeyTestActivity;
import com.sonyericsson.extras.liveware.extension.calendar.control.util.CalendarUtil;
import com.sonyericsson.extras.liveware.extension.calendar.control.util.CustomIndicator;
import com.sonyericsson.extras.liveware.extension.calendar.control.util.EndlessGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's screens: the launcher and the two settings screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Passed both to grantPermissions and to onRequestPermissionsResult, so the permission the
     * shadow grants and the one the activity is told about are the same.
     */
    private static final String[] CALENDAR = {Manifest.permission.READ_CALENDAR};

    /**
     * Runs the activity through the full setup up to resumed, then idles the main looper so
     * anything posted during setup, such as a query result or a dialog, has run before the caller
     * inspects it.
     */
    private static <T extends PreferenceActivity> T open(Class<T> activity) {
        T opened = Robolectric.buildActivity(activity).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    /**
     * Presses one of the AlertDialog.BUTTON_* buttons on the most recently shown dialog, then
     * idles so the click's posted effects are visible. A latest dialog that is not an AlertDialog
     * ends in a ClassCastException.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherButtonsOpenTheTwoSettingsScreens() {
        // The Phone must exist before the activity is built, since its constructor registers the
        // calendar provider and grants the permission.
        new Phone(true);
        MonkeyTestActivity launcher = Robolectric.buildActivity(MonkeyTestActivity.class).setup()
                .get();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content))
                .getChildAt(0);
        // Each click's started activity is read right after that click, so the list keeps click
        // order and can be compared against the two screens in sequence.
        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).performClick();
            opened.add(shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(List.of(CalendarPreferenceActivity.class.getName(),
                EugenePreferenceActivity.class.getName()), opened);
    }

    @Test
    public void grantedPermissionBuildsACheckboxPerCalendarThatUpdatesWatchAndBand() {
        // Starts without the permission so the screen shows its permission dialog first. Both
        // calendars are inserted before the screen opens, so its query can see them.
        Phone phone = new Phone(false);
        long work = phone.calendar("Work", Color.RED);
        phone.calendar("Home", Color.GREEN);
        CalendarPreferenceActivity activity = open(CalendarPreferenceActivity.class);
        // Accepting the dialog makes the activity ask for the permission. The request code
        // recorded here is the one handed back in the result call below.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The shadow grant comes before the result callback, so any permission check the activity
        // makes while handling the grant already succeeds.
        shadowOf(phone.app).grantPermissions(CALENDAR);
        activity.onRequestPermissionsResult(101, CALENDAR, new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(CalendarUtil.isFirstRun());
        PreferenceScreen screen = activity.getPreferenceScreen();
        PreferenceCategory calendars = (PreferenceCategory) screen.getPreference(0);
        // Two checkboxes for two calendars, with Work first and checked when nothing has been
        // stored for it yet.
        assertEquals(2, calendars.getPreferenceCount());
        CheckBoxPreference workBox = (CheckBoxPreference) calendars.getPreference(0);
        assertEquals("Work", workBox.getTitle());
        assertTrue(workBox.isChecked());

        // Position 1 in the screen's flat list is the Work checkbox, because position 0 is the
        // category row itself.
        screen.onItemClick(null, null, 1, 0);
        // The default of true means this passes only if false was actually written under Work's
        // key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(phone.app)
                .getBoolean(CalendarUtil.getPreferenceKey(work), true));
        List<String> sent = new ArrayList<String>();
        for (Intent intent : shadowOf(phone.app).getBroadcastIntents()) {
            sent.add(intent.getAction());
        }
        // One click is expected to send exactly two broadcasts, the watch-widget update first and
        // the band update second.
        assertEquals(List.of("ACTION_UPDATE_WIDGET", "ACTION_UPDATE_EUGENE"), sent);
    }

    @Test
    public void deniedPermissionOffersTheAppSettingsThenAndAtTheNextStart() {
        Phone phone = new Phone(false);
        CalendarPreferenceActivity activity = open(CalendarPreferenceActivity.class);
        click(AlertDialog.BUTTON_POSITIVE);
        // After the denial, idling lets the follow-up dialog appear. Its positive button must open
        // this app's page in system settings, addressed by a package: URI.
        activity.onRequestPermissionsResult(101, CALENDAR, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        click(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + phone.app.getPackageName(), settings.getDataString());

        // A second start of the screen must offer the settings at once from its first dialog
        // instead of asking for the permission again.
        CalendarPreferenceActivity again = open(CalendarPreferenceActivity.class);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(again).getNextStartedActivity().getAction());
    }

    @Test
    public void cancellingThePermissionDialogClosesTheScreen() {
        new Phone(false);
        CalendarPreferenceActivity activity = open(CalendarPreferenceActivity.class);
        // The negative button is expected to finish the screen instead of leaving it open without
        // calendars.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noCalendarGivesAToastAndTheMenuShowsTheLicences() {
        new Phone(true);
        // With the permission but no calendar inserted, the query comes back empty and the screen
        // is expected to toast.
        CalendarPreferenceActivity activity = open(CalendarPreferenceActivity.class);
        assertEquals("No calendars found on this phone", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.oss_license_menu);
        // Idles so anything the menu click posted has run before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView licence = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.license_text);
        assertTrue(licence.getText().toString().startsWith("Open source licences"));
    }

    @Test
    public void bandSettingsShowTwoTipsWhoseIndicatorFollowsAndUpCloses() {
        Phone phone = new Phone(true);
        phone.calendar("Work", Color.RED);
        // The controller is kept so the same activity can later be paused and resumed. One
        // inserted calendar gives the first category exactly one preference.
        ActivityController<EugenePreferenceActivity> screen =
                Robolectric.buildActivity(EugenePreferenceActivity.class).setup();
        EugenePreferenceActivity activity = screen.get();
        assertEquals(1, ((PreferenceCategory) activity.getPreferenceScreen().getPreference(0))
                .getPreferenceCount());
        // Leaving the screen and coming back rebuilds it with the same two tips.
        for (int visit = 0; visit < 2; visit++) {
            EndlessGallery gallery =
                    (EndlessGallery) activity.findViewById(R.id.preference_endlessgallery);
            CustomIndicator indicator =
                    (CustomIndicator) activity.findViewById(R.id.preference_indicator);
            assertEquals(2, indicator.getChildCount());
            assertEquals(0, indicator.getSelectedIndex());
            for (int expected : new int[] {1, 0}) {
                // With two tips the indicator goes 0, 1, 0 as the gallery advances one item at a
                // time. Idling lets the gallery's selection reach the indicator before it is read.
                gallery.setSelection(gallery.getSelectedItemPosition() + 1);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(expected, indicator.getSelectedIndex());
            }
            // Leaving and returning to the same activity must still give two dots, with the
            // selection starting again at 0 on the second pass.
            screen.pause().stop().restart().start().resume();
        }

        // The action bar's home item is expected to finish the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
