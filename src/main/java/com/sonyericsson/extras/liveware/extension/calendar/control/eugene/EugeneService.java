package com.sonyericsson.extras.liveware.extension.calendar.control.eugene;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import com.sonymobile.smartwear.swr30.Control;

import java.util.HashMap;

/**
 * The band's start: the band host starts it with each of its events, the plug-in id and its
 * Messenger. It makes one EugeneControlManager per plug-in id and hands it the events.
 */
public class EugeneService extends Service {

    private final HashMap<String, EugeneControlManager> mControlManagers =
            new HashMap<String, EugeneControlManager>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String pluginId = intent.getStringExtra(Control.EXTRA_SOURCE_ID);
            EugeneControlManager controlManager = mControlManagers.get(pluginId);
            if (controlManager == null) {
                controlManager = new EugeneControlManager(this, pluginId,
                        (Messenger) intent.getParcelableExtra(Control.EXTRA_MESSENGER));
                mControlManagers.put(pluginId, controlManager);
            }
            controlManager.dispatch(intent);
            if (Control.ACTION_REMOVED.equals(intent.getAction())) {
                mControlManagers.remove(pluginId);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
