/*
 * Shows a waiting screen on the watch and lets the user open the calendar preference screen on the
 * phone. onStart draws the pending-permission layout. When a key event passes the action and
 * key-code checks in onKey, a one-item menu is sent to the host app. Selecting any menu item
 * launches CalendarPreferenceActivity. The three calendar-change callbacks do nothing here.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control.extension;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sonyericsson.extras.liveware.extension.calendar.control.R;
import com.sonyericsson.extras.liveware.extension.calendar.control.controller.ControlManagerSmartWatch2;
import com.sonyericsson.extras.liveware.extension.calendar.control.controller.ManagedControlExtension;
import com.sonyericsson.extras.liveware.extension.calendar.control.preference.CalendarPreferenceActivity;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;

public class CostanzaPermission extends ManagedControlExtension {

    public CostanzaPermission(Context context, String hostAppPackageName, ControlManagerSmartWatch2 controlManager, Intent intent) {
        super(context, hostAppPackageName, controlManager, intent, CostanzaPermission.class.getSimpleName());
    }

    /**
     * This screen shows no calendar data, so calendar-content, time-format and date-format changes
     * need no redraw.
     */
    @Override
    public void onChangedCalendarContent() {
    }

    @Override
    public void onChangedTimeFormat() {
    }

    @Override
    public void onChangedDateFormat() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // The layout is passed null data, so it appears exactly as the resource defines it.
        showLayout(
                R.layout.smartwatch_pending_permission, null);

    }

    @Override
    public void onMenuItemSelected(int menuItem) {
        super.onMenuItemSelected(menuItem);

        // menuItem is never checked, so every selection opens the preference activity;
        // getMenuDetails offers only item 0 anyway.
        Intent permissionActivity = new Intent(mContext, CalendarPreferenceActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity; without it startActivity throws.
        permissionActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(permissionActivity);
    }

    @Override
    protected void showMenu(Bundle[] layoutData) {
        // The host app reads the Bundle array from the "menuItems" extra of this action and draws
        // one entry per bundle.
        Intent menu = new Intent("com.sonyericsson.extras.aef.control.MENU_SHOW");
        menu.putExtra("menuItems", layoutData);
        sendToHostApp(menu);
    }

    @Override
    public void onKey(int action, int keyCode, long timeStamp) {
        super.onKey(action, keyCode, timeStamp);
        if (action == 1) {
            // Show the menu when one of the menu keys is released
            if (keyCode == 8 || keyCode == 4) {
                showMenu(getMenuDetails());
            }
        }
    }

    /**
     * Builds one menu entry with id 0, and gives its icon as a URI string resolved from the
     * drawable resource.
     */
    private Bundle[] getMenuDetails() {
        Bundle[] layoutData = {new Bundle()};
        layoutData[0].putInt("menuItemId", 0);
        layoutData[0].putString("menuItemIcon", ExtensionUtils.getUriString(mContext, R.drawable.actions_view_in_phone_icon));
        return layoutData;
    }

    @Override
    public void onTap(int action, long timeStamp) {
        super.onTap(action, timeStamp);
    }
}
