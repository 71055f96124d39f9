/*
 * Acts as a control that forwards each host callback (start, stop, battery, added, error, key,
 * removed, alarm result, tap) to the one child control held in mCurrentControl. Callbacks that
 * arrive while no child is set are only logged. startControl swaps children: it closes the current
 * one, recording its intent as the previous control when it is a ControlManaged. It then stores
 * the new control and replays onAdded and onStart through this manager, so subclass overrides run.
 * Passing null to startControl leaves the current control running.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control.eugene.companion;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import com.sonyericsson.extras.liveware.extension.calendar.control.util.LogUtils;
import com.sonymobile.smartwear.swr30.Control;

/**
 * ControlManagerBase will provide basic control management and control calling.
 */
abstract class ControlManagerBase extends Control {
    /**
     * String constant to be use when logging.
     */
    private static final String TAG = ControlManagerBase.class.getSimpleName();

    /**
     * Currently active control this manager.
     */
    protected Control mCurrentControl = null;

    /**
     * The previous control.
     */
    private Intent mPreviousControl = null;

    /**
     * Messenger to the host app.
     */
    private final Messenger mMessengerToHostApp;

    /**
     * Constructor.
     *
     * @param context Control context.
     * @param sourceId Control sourceId.
     * @param messenger Messenger to the host app.
     */
    public ControlManagerBase(Context context, String sourceId, Messenger messenger) {
        super(context, sourceId, messenger);
        // Kept so subclasses can pass the same messenger on to the child controls they build
        // through getMessenger.
        mMessengerToHostApp = messenger;
        LogUtils.d(TAG, "created");
    }

    protected Messenger getMessenger() {
        return mMessengerToHostApp;
    }

    @Override
    public void onStart() {
        LogUtils.d(TAG, "onStart");
        if (mCurrentControl != null) {
            mCurrentControl.onStart();
        }
    }

    @Override
    public void onStop() {
        LogUtils.d(TAG, "onStop");
        if (mCurrentControl != null) {
            mCurrentControl.onStop();
        }
    }

    @Override
    public void onBatteryStatus(boolean isCharging, int level) {
        LogUtils.d(TAG, "onBatteryStatus");
        if (mCurrentControl != null) {
            mCurrentControl.onBatteryStatus(isCharging, level);
        }
    }

    @Override
    public void onAdded() {
        LogUtils.d(TAG, "onAdded");
        if (mCurrentControl != null) {
            mCurrentControl.onAdded();
        }
    }

    @Override
    public void onError(int aError, String message) {
        LogUtils.d(TAG, "onError");
        if (mCurrentControl != null) {
            mCurrentControl.onError(aError, message);
        }
    }

    @Override
    public void onKey(int key, long timeStamp) {
        LogUtils.d(TAG, "onKey");
        if (mCurrentControl != null) {
            mCurrentControl.onKey(key, timeStamp);
        }
    }

    @Override
    public void onRemoved() {
        LogUtils.d(TAG, "onRemoved");
        if (mCurrentControl != null) {
            mCurrentControl.onRemoved();
        }
    }

    @Override
    public void onSetAlarmResult(int result) {
        LogUtils.d(TAG, "onSetAlarmResult");
        if (mCurrentControl != null) {
            mCurrentControl.onSetAlarmResult(result);
        }
    }

    @Override
    public void onTap(long timeStamp) {
        LogUtils.d(TAG, "onTap");
        if (mCurrentControl != null) {
            mCurrentControl.onTap(timeStamp);
        }
    }

    /**
     * Start up a control, closing the current one.
     *
     * @param aControl Next Control to start.
     */
    protected void startControl(Control aControl) {
        // Despite its name, this holds the component's class name and is used only in the log
        // line. It stays empty when the control is not a ControlManaged or has no intent or
        // component.
        String packageName = "";
        if (aControl != null && aControl instanceof ControlManaged) {
            ControlManaged control = (ControlManaged)aControl;
            Intent intent = control.getIntent();

            if (intent != null) {
                ComponentName componentname = intent.getComponent();
                if (componentname != null) {
                    packageName = componentname.getClassName();
                }
            }
        }

        LogUtils.d(TAG, "ControlManager startControl " + packageName);
        if (aControl != null) {
            // Closing first gives the old control onStop and onRemoved while it is still current;
            // after the assignment below, the stop dispatch would reach the new control instead.
            closeCurrentControl();
            mCurrentControl = aControl;
            // These call this manager's own methods rather than the child's directly, so subclass
            // overrides run. In ControlManager, onStart registers receivers again, and since
            // mCurrentControl is now set it does not start the initial control a second time.
            onAdded();
            onStart();
        }
    }

    /**
     * Close current control.
     */
    protected void closeCurrentControl() {
        if (mCurrentControl != null) {
            if (mCurrentControl instanceof ControlManaged) {
                ControlManaged managed = (ControlManaged)mCurrentControl;
                // Only managed controls carry an intent, so closing any other control leaves the
                // earlier recorded value in place.
                mPreviousControl = managed.getIntent();
            }

            // The stop dispatches through subclass overrides, which in ControlManager also
            // unregisters receivers. Only the control is removed, so the manager stays alive.
            onStop();
            mCurrentControl.onRemoved();
        }
    }

    /**
     * Null until a ControlManaged control has been closed.
     */
    protected Intent getPreviousControl() {
        return mPreviousControl;
    }
}
