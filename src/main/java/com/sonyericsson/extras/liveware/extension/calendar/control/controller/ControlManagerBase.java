/*
 * Wraps one child ControlExtension held in mCurrentControl and forwards every lifecycle, touch,
 * key, action and error callback to it, doing nothing when no child is set. mControlState records
 * how far the host has taken this control (idle, started or foreground), so that startControl can
 * close the old child and bring a new one to the same state. onPause drops the state back to
 * started rather than idle, and onStop returns it to idle.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control.controller;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

public class ControlManagerBase extends ControlExtension {

    /**
     * The control that receives all forwarded callbacks; it is replaced only through startControl,
     * which closes the previous one first.
     */
    protected ControlExtension mCurrentControl = null;
    private static final int STATE_IDLE = 0;
    protected static final int STATE_STARTED = 1;
    protected static final int STATE_FOREGROUND = 2;
    /**
     * Set only by this class's own lifecycle methods, never by the child; startControl and
     * closeCurrentControl read it to replay or unwind the lifecycle.
     */
    protected int mControlState = STATE_IDLE;

    public ControlManagerBase(Context context, String hostAppPackageName) {
        super(context, hostAppPackageName);
        Log.d("CalendarExtension", "created");
    }

    @Override
    public void onDestroy() {
        Log.d("CalendarExtension", "ControlManager onDestroy");
        // Only the child is destroyed here; mControlState is left as it was.
        if (mCurrentControl != null) {
            mCurrentControl.onDestroy();
        }
    }

    @Override
    public void onStart() {
        Log.d("CalendarExtension", "onStart");
        mControlState = STATE_STARTED;
        if (mCurrentControl != null) {
            mCurrentControl.onStart();
        }

    }

    @Override
    public void onStop() {
        Log.d("CalendarExtension", "onStop");
        mControlState = STATE_IDLE;
        if (mCurrentControl != null) {
            mCurrentControl.onStop();
        }
    }

    @Override
    public void onPause() {
        Log.d("CalendarExtension", "onPause");
        mControlState = STATE_STARTED;
        if (mCurrentControl != null) {
            mCurrentControl.onPause();
        }

    }

    @Override
    public void onResume() {
        Log.d("CalendarExtension", "onResume");
        mControlState = STATE_FOREGROUND;
        if (mCurrentControl != null) {
            mCurrentControl.onResume();
        }
    }

    @Override
    public void onTouch(ControlTouchEvent event) {
        Log.d("CalendarExtension", "onTouch");
        if (mCurrentControl != null) {
            mCurrentControl.onTouch(event);
        }
    }

    @Override
    public void onDoAction(int layoutReference, Bundle data) {
        Log.d("CalendarExtension", "onDoAction");
        if (mCurrentControl != null) {
            mCurrentControl.onDoAction(layoutReference, data);
        }

    }

    @Override
    public void onError(int error) {
        Log.d("CalendarExtension", "onError");
        if (mCurrentControl != null) {
            mCurrentControl.onError(error);
        }
    }

    /**
     * Forward key events to the current control.
     */
    @Override
    public void onKey(final int action, final int keyCode, final long timeStamp) {
        Log.d("CalendarExtension", "onKey");
        if (mCurrentControl != null) {
            mCurrentControl.onKey(action, keyCode, timeStamp);
        }
    }

    /**
     * Start a control.
     * 
     * @param control ControlExtension
     */
    protected void startControl(ControlExtension control) {
        Log.d("CalendarExtension", "ControlManager startControl");
        int state;
        // A null control is ignored, and the current control keeps running.
        if (control != null) {
            // Saved before closing, because closeCurrentControl drives mControlState back to idle;
            // from foreground the saved value 2 later triggers both onStart and onResume on the
            // new control.
            state = mControlState;
            closeCurrentControl();
            mCurrentControl = control;
            // The new control is started unless the host is stopped, then resumed only if the host
            // was in the foreground, so it matches the state the old control had.
            if (state != STATE_IDLE) {
                onStart();
            }
            if (state == STATE_FOREGROUND) {
                onResume();
            }
        }
    }

    /**
     * Pause, stop and destroy the current control.
     */
    protected void closeCurrentControl() {
        if (mCurrentControl != null) {
            // From foreground, onPause sets the state to started, so the next check also passes
            // and onStop runs, leaving the state idle. From started only onStop runs, and from
            // idle the control is just destroyed.
            if (mControlState == STATE_FOREGROUND) {
                onPause();
            }
            if (mControlState == STATE_STARTED) {
                onStop();
            }
            // Runs after the state callbacks, so the child is paused and stopped before it is
            // destroyed; startControl assigns the new control right after this returns.
            mCurrentControl.onDestroy();
        }
    }

}
