/*
 * Forwards calendar-provider, time-change and "ACTION_UPDATE_WIDGET" broadcasts to
 * CalendarExtensionService and ignores every other action.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The calendar startup receiver class
 */
public class CalendarStartupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            Log.d(CalendarExtensionService.LOG_TAG, intent.toString());
        	if (intent.getAction().equals(Intent.ACTION_PROVIDER_CHANGED)
                    || intent.getAction().equals("ACTION_UPDATE_WIDGET")
        			|| intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
                // The received intent is retargeted to the service, so its action and extras reach
                // onStartCommand unchanged.
                intent.setClass(context, CalendarExtensionService.class);
                context.startService(intent);
            }
        }
    }
}
