/*
 * Keeps one current watch screen and a stack of intents for going back. startControl(Intent)
 * builds the new screen by reflection from the intent's component class, pushes the outgoing
 * screen's intent unless that intent carries EXTENSION_NO_HISTORY, and hands the screen on. The
 * back key pops the stack and builds the old screen afresh from its intent, so a screen object is
 * never reused. onStart registers a calendar observer and a 12/24 hour observer once, and onStop
 * removes them. Their changes, like the host's list and menu events, go only to the current screen
 * and are dropped while there is none.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control.controller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.calendar.control.R;
import com.sonyericsson.extras.liveware.extension.calendar.control.extension.CalendarControlExtension;
import com.sonyericsson.extras.liveware.extension.calendar.control.extension.CostanzaPermission;
import com.sonyericsson.extras.liveware.extension.calendar.control.listener.IObserverListener;
import com.sonyericsson.extras.liveware.extension.calendar.control.observer.CalendarContentObserver;
import com.sonyericsson.extras.liveware.extension.calendar.control.observer.TimeFormatObserver;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonymobile.permissiondialog.manager.PermissionHelper;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Manages the screens of the SmartWatch 2: starts them from intents, keeps their history for the
 * back key, and hands them the host's list and menu events and the calendar and time format
 * changes.
 */
public class ControlManagerSmartWatch2 extends ControlManagerBase implements IObserverListener {

    /**
     * Given to both observers, so their onChange calls run on this handler's thread.
     */
    private final Handler mHandler;

    /**
     * The intents of the screens to go back to, the last one on top.
     */
    private final Deque<Intent> mHistory = new ArrayDeque<Intent>();

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean mStartedFromWidget = false;

    /**
     * Null exactly while no observers are registered; registerObservers and unregisterObservers
     * test this field alone, since both observers are created and dropped together.
     */
    private CalendarContentObserver mCalendarContentObserver = null;

    private TimeFormatObserver mTimeFormatObserver = null;

    public ControlManagerSmartWatch2(Context context, String hostAppPackageName, Handler handler) {
        super(context, hostAppPackageName);
        mHandler = handler;
    }

    /**
     * @return The width of the watch's control area in pixels.
     */
    public static int getSupportedControlWidth(Context context) {
        // Read from the resources on each call; nothing is cached.
        return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_2_control_width);
    }

    /**
     * @return The height of the watch's control area in pixels.
     */
    public static int getSupportedControlHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_2_control_height);
    }

    public Handler getHandler() {
        return mHandler;
    }

    public boolean isStartedFromWidget() {
        return mStartedFromWidget;
    }

    public void setStartedFromWidget(boolean startedFromWidget) {
        mStartedFromWidget = startedFromWidget;
    }

    /**
     * The first start opens the list, or the permission screen while READ_CALENDAR is not granted.
     */
    @Override
    public void onStart() {
        // Repeated onStart calls register only once, because registerObservers does nothing while
        // an observer is already held.
        registerObservers();
        super.onStart();
        // Only the very first start picks a screen; later starts keep the current one, so a stop
        // and a start return to the same screen even if the permission changed in between.
        if (mCurrentControl == null) {
            boolean granted = new PermissionHelper(mContext)
                    .isPermissionGranted(Manifest.permission.READ_CALENDAR);
            startControl(new Intent(mContext, granted ? CalendarControlExtension.class
                    : CostanzaPermission.class));
        }
    }

    @Override
    public void onStop() {
        // The observers are unregistered and nulled, so the next onStart registers fresh ones.
        super.onStop();
        unregisterObservers();
    }

    /**
     * Starts the screen named by the intent's component. The screen it replaces goes on the
     * history unless its intent says EXTENSION_NO_HISTORY.
     */
    public void startControl(Intent intent) {
        // The screen is built before the history is touched, so an intent that cannot be built
        // throws without leaving a stray entry on the stack.
        ManagedControlExtension control = createControl(intent);
        // The flag is read from the outgoing screen's own intent, so a screen started with
        // EXTENSION_NO_HISTORY is skipped by back. Example: list A, then B with the flag, then C;
        // the history holds only A, and back from C lands on A.
        if (mCurrentControl != null && !((ManagedControlExtension) mCurrentControl).getIntent()
                .getBooleanExtra("EXTENSION_NO_HISTORY", false)) {
            mHistory.push(((ManagedControlExtension) mCurrentControl).getIntent());
        }
        // The argument is a screen, not an intent, so this calls the inherited overload rather
        // than this method.
        startControl(control);
    }

    /**
     * The released back key returns to the last screen of the history; with none, the current
     * screen gets it.
     */
    @Override
    public void onKey(final int action, final int keyCode, final long timeStamp) {
        // Only this action and key code pair with a non-empty history is handled here; every other
        // key, and that pair with nothing to go back to, falls to the base class.
        if (action == 1 && keyCode == 8 && !mHistory.isEmpty()) {
            // Going back does not push the screen being left, because startControl is then called
            // with a screen, not an intent; the history only shrinks here.
            ManagedControlExtension previous = createControl(mHistory.pop());
            // The cast assumes a current screen, which holds once the history is non-empty, since
            // entries are only pushed while one is current.
            previous.mPreviousControlName = ((ManagedControlExtension) mCurrentControl).mName;
            startControl(previous);
        } else {
            super.onKey(action, keyCode, timeStamp);
        }
    }

    /**
     * Makes a screen through its (Context, String, ControlManagerSmartWatch2, Intent) constructor.
     */
    private ManagedControlExtension createControl(Intent intent) {
        // The class must be a ManagedControlExtension with a public constructor of exactly these
        // four parameter types. A missing class or constructor, or an exception thrown inside the
        // constructor, becomes an IllegalArgumentException; a class of another type fails the cast
        // with ClassCastException, and an intent without a component throws NullPointerException.
        try {
            return (ManagedControlExtension) Class.forName(intent.getComponent().getClassName())
                    .getConstructor(Context.class, String.class, ControlManagerSmartWatch2.class,
                            Intent.class)
                    .newInstance(mContext, mHostAppPackageName, this, intent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No screen: " + intent.getComponent(), e);
        }
    }

    @Override
    public void onRequestListItem(int layoutReference, int listItemPosition) {
        // Host events that arrive before any screen exists are dropped.
        if (mCurrentControl != null) {
            mCurrentControl.onRequestListItem(layoutReference, listItemPosition);
        }
    }

    @Override
    public void onListItemClick(ControlListItem listItem, int clickType, int itemLayoutReference) {
        if (mCurrentControl != null) {
            mCurrentControl.onListItemClick(listItem, clickType, itemLayoutReference);
        }
    }

    @Override
    public void onListItemSelected(ControlListItem listItem) {
        if (mCurrentControl != null) {
            mCurrentControl.onListItemSelected(listItem);
        }
    }

    @Override
    public void onMenuItemSelected(int menuItem) {
        if (mCurrentControl != null) {
            mCurrentControl.onMenuItemSelected(menuItem);
        }
    }

    @Override
    public void onChangedCalendarContent() {
        // The observer callbacks are forwarded the same way; the cast reaches the
        // IObserverListener methods that ManagedControlExtension implements.
        if (mCurrentControl != null) {
            ((ManagedControlExtension) mCurrentControl).onChangedCalendarContent();
        }
    }

    @Override
    public void onChangedDateFormat() {
        if (mCurrentControl != null) {
            ((ManagedControlExtension) mCurrentControl).onChangedDateFormat();
        }
    }

    @Override
    public void onChangedTimeFormat() {
        if (mCurrentControl != null) {
            ((ManagedControlExtension) mCurrentControl).onChangedTimeFormat();
        }
    }

    private void registerObservers() {
        // Both observers also watch descendant URIs (the true argument), so a change anywhere
        // under the instances URI or the setting's URI triggers a callback.
        if (mCalendarContentObserver == null) {
            mCalendarContentObserver = new CalendarContentObserver(mHandler, this);
            mContext.getContentResolver().registerContentObserver(
                    CalendarContract.Instances.CONTENT_URI, true, mCalendarContentObserver);
            mTimeFormatObserver = new TimeFormatObserver(mHandler, this);
            mContext.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.TIME_12_24), true,
                    mTimeFormatObserver);
            Log.d("CalendarExtension", "ControlManager: observers registered");
        }
    }

    private void unregisterObservers() {
        // Does nothing when not registered, so an onStop with no earlier onStart leaves the
        // resolver untouched.
        if (mCalendarContentObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mCalendarContentObserver);
            mContext.getContentResolver().unregisterContentObserver(mTimeFormatObserver);
            mCalendarContentObserver = null;
            mTimeFormatObserver = null;
        }
    }
}
