/*
 * Builds a settings screen with one checkbox per calendar, but only once the calendar read
 * permission is granted. On create and on restart, checkPermissionState either builds the screen
 * or posts a request message to the dialog handler under request code 101.
 * onRequestPermissionsResult matches that code: a grant re-runs the check so the screen appears,
 * and anything else posts a follow-up message with the denied permissions. Each checkbox change
 * sends two update broadcasts, and the options menu opens the license dialog.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control.preference;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.sonyericsson.extras.liveware.extension.calendar.control.CalendarInfo;
import com.sonyericsson.extras.liveware.extension.calendar.control.R;
import com.sonyericsson.extras.liveware.extension.calendar.control.util.CalendarUtil;
import com.sonyericsson.extras.liveware.extension.calendar.control.util.DialogHandler;
import com.sonymobile.permissiondialog.manager.PermissionHelper;

import java.util.List;

public class CalendarPreferenceActivity extends PreferenceActivity {

    private DialogHandler mDialogHandler;
    private PermissionHelper mPermissionHelper;

    /**
     * Builds the preference tree for each calendar CalendarUtil returns; with none, it shows a
     * toast and still returns the root with an empty category.
     */
    private PreferenceScreen createPreferenceHierarchy() {
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
        root.setTitle(R.string.preference_activity_title);

        PreferenceCategory selectCalendarsGroup = new PreferenceCategory(this);
        selectCalendarsGroup.setTitle(R.string.preferences_select_calendars);
        root.addPreference(selectCalendarsGroup);

        List<CalendarInfo> calendars = CalendarUtil.getCalendars(this);
        if (calendars.size() > 0) {
            for (CalendarInfo calendar : calendars) {
                CheckBoxPreference checkboxPref = new CheckBoxPreference(this);
                checkboxPref.setTitle(calendar.getName());
                // The key comes from the calendar id, so the checked state is stored per calendar
                // and stays with it if the name changes.
                checkboxPref.setKey(CalendarUtil.getPreferenceKey(calendar.getId()));
                // New calendars start checked until the user clears them.
                checkboxPref.setDefaultValue(true);
                checkboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        Intent widgetIntent = new Intent("ACTION_UPDATE_WIDGET");
                        sendBroadcast(widgetIntent);
                        Intent eugeneIntent = new Intent("ACTION_UPDATE_EUGENE");
                        sendBroadcast(eugeneIntent);
                        // Returning true lets the checkbox store the new value; the broadcasts are
                        // sent before it is stored.
                        return true;
                    }
                });
                selectCalendarsGroup.addPreference(checkboxPref);
            }
        } else {
            Toast.makeText(this, getString(R.string.preferences_no_calendars),
                    Toast.LENGTH_LONG).show();
        }

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkPermissionState();
    }

    /**
     * Creates a fresh helper and handler on every call, so each restart or grant replaces the
     * previous pair.
     */
    private void checkPermissionState() {
        mPermissionHelper = new PermissionHelper(this);
        mDialogHandler = new DialogHandler(this, mPermissionHelper);

        if (mPermissionHelper.isPermissionGranted(Manifest.permission.READ_CALENDAR)) {
            setPreferenceScreen(createPreferenceHierarchy());
        } else {
            // 101 must match the code checked in onRequestPermissionsResult, or the answer to this
            // request is ignored.
            handlePermissionRequest(101,
                    Manifest.permission.READ_CALENDAR);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preferences_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case R.id.oss_license_menu:
                OSSDialogFragment dialog = OSSDialogFragment.newInstance();
                dialog.show(getFragmentManager(), OSSDialogFragment.DIALOG_TAG);
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    /**
     * Posts a message with what 1, the request code in arg1 and the permission as obj, which the
     * dialog handler then processes.
     */
    public void handlePermissionRequest(int requestCode, String permission) {
        Message.obtain(mDialogHandler, 1, requestCode, 0,
                permission).sendToTarget();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        if (requestCode == 101) {
            // An interrupted request delivers empty results
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermissionState();
            } else {
                // Posts what 2 with the request code and the whole permissions array for the
                // dialog handler to process.
                Message.obtain(mDialogHandler, 2, requestCode, 0,
                        permissions).sendToTarget();
            }
            // Runs after both grant and denial, so the flag is cleared once the first request gets
            // any answer.
            SharedPreferences.Editor prefEditor = CalendarUtil.initializeEditor(null);
            prefEditor.putBoolean("first_time_run", false);
            prefEditor.apply();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Checking again on return picks up a permission granted while the activity was stopped,
        // and otherwise asks again.
        checkPermissionState();
    }

}
