package com.sonyericsson.extras.liveware.extension.calendar.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The Extension receiver class. The Calendar Extension will receive all intent
 * from the Extension Helper (who receiver all from the host application)
 */
public class ExtensionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every intent is forwarded whatever its action, so filtering happens in the service. The
        // intent is assumed non-null here.
        Log.d(CalendarExtensionService.LOG_TAG, "onReceive: " + intent.getAction());
        intent.setClass(context, CalendarExtensionService.class);
        context.startService(intent);

    }
}
