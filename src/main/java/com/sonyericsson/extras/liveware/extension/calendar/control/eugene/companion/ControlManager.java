package com.sonyericsson.extras.liveware.extension.calendar.control.eugene.companion;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Messenger;

import com.sonyericsson.extras.liveware.extension.calendar.control.util.LogUtils;
import com.sonymobile.smartwear.swr30.Control;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * This class manages {@link ControlManaged} controls and starts them from intents.
 */
public abstract class ControlManager extends ControlManagerBase {
    /**
     * Logging tag.
     */
    private static final String LOG_TAG = ControlManager.class.getSimpleName();

    /**
     * Broadcast receiver listening for intents.
     */
    private final ExtensionBroadcastReceiver mReceiver = new ExtensionBroadcastReceiver();

    /**
     * False once this manager has been removed.
     */
    private boolean mIsAlive = true;

    /**
     * Constructor.
     *
     * @param context Control context.
     * @param sourceId Control sourceId.
     * @param messenger Messenger to the host app.
     */
    public ControlManager(Context context, String sourceId, Messenger messenger) {
        super(context, sourceId, messenger);
    }

    /**
     * Becomes false once onRemoved has run on this manager.
     */
    public boolean isAlive() {
        return mIsAlive;
    }

    @Override
    public void onStart() {
        // The superclass call starts any current control before receivers are registered.
        super.onStart();
        if (mReceiver != null) {
            // A null filter from registerIntentFilter means no receiver is registered.
            mReceiver.registerReceivers(registerIntentFilter());
        }
        // The initial control is created only on the first start. Later starts keep the current
        // control.
        if (mCurrentControl == null) {
            startControl(getIntialControl(), true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mReceiver != null) {
            // Receivers are unregistered only if a filter was registered in onStart.
            mReceiver.unregisterReceivers();
        }
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        mIsAlive = false;
    }

    public void startControl(Intent intent, boolean override) {
        // A null result from createControl is ignored by startControl, and the current control
        // keeps running.
        Control control = createControl(intent);
        startControl(control);
    }

    public void startControl(Intent intent) {
        Control control = createControl(intent);
        super.startControl(control);
    }

    /**
     * The intent's component class must be a Control with a public constructor taking Context,
     * String, Messenger, ControlManager and Intent. Reflection failures are logged and give null.
     * A null component throws an uncaught NullPointerException.
     */
    private Control createControl(Intent intent) {
        ComponentName componentname = intent.getComponent();
        Control nextControl = null;
        try {
            String className = componentname.getClassName();
            LogUtils.d(LOG_TAG, "Class name:" + className);
            Class<?> controlClass = Class.forName(className);
            Constructor<?> constructor = controlClass.getConstructor(Context.class,
                    String.class, Messenger.class, ControlManager.class, Intent.class);
            if (constructor != null) {
                // The new control gets this manager's instance id and messenger, so it talks to
                // the same host.
                Object obj = constructor.newInstance(getContext(), getControlInstanceId(),
                        getMessenger(), this, intent);
                // A class that is not a Control is logged and gives null.
                if (obj instanceof Control) {
                    nextControl = (Control) obj;
                } else {
                    LogUtils.w(LOG_TAG, "Created object not a ManagedControlException");
                }
            }
        } catch (SecurityException | NoSuchMethodException | IllegalArgumentException
                | InstantiationException | IllegalAccessException | InvocationTargetException
                | ClassNotFoundException e) {
            LogUtils.e(LOG_TAG, "ControlManager: Failed in creating control", e);
        }
        return nextControl;
    }

    /**
     * Can be override to register an receiver.
     */
    protected IntentFilter registerIntentFilter() {
        // Returning null means no broadcast receiver is registered.
        return null;
    }

    /**
     * If you are using intent receiver, you can get it here.
     */
    protected void handleBroadcast(Intent intent) {
    }

    /**
     * Broadcast receiver class that will handle received broadcasts and registrations on them.
     */
    private class ExtensionBroadcastReceiver extends BroadcastReceiver {
        /**
         * Local intent filter receiver has registered to.
         */
        private IntentFilter mIntentFilter;

        /**
         * Registers the receiver for the given intent filter.
         *
         * @param intentFilter IntentFilter.
         */
        public void registerReceivers(IntentFilter intentFilter) {
            if (intentFilter != null && mIntentFilter == null) {
                // The stored filter marks that registration happened, so unregisterReceivers knows
                // to unregister and a nested start does not register twice.
                mIntentFilter = intentFilter;
                getContext().registerReceiver(this, intentFilter);
            }
        }

        /**
         * This will unregister receiver from list of receivers.
         */
        public void unregisterReceivers() {
            if (mIntentFilter != null) {
                getContext().unregisterReceiver(this);
                mIntentFilter = null;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The manager handles the broadcast first, then the current control if it is a
            // ControlManaged.
            handleBroadcast(intent);
            if (mCurrentControl != null && mCurrentControl instanceof ControlManaged) {
                ControlManaged control = (ControlManaged) mCurrentControl;
                control.handleBroadcast(intent);
            }
        }
    }

    /**
     * Get longest edge size of display of accessory.
     *
     * @return edge size in pixels
     */
    public abstract int getDisplayLongest();

    /**
     * Get shortest edge size of display of accessory.
     *
     * @return edge size in pixels
     */
    public abstract int getDisplayShortest();

    /**
     * Must be return the intent of the first control to call.
     */
    public abstract Intent getIntialControl();
}
