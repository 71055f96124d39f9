package com.sonyericsson.extras.liveware.extension.calendar.control.eugene.companion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;

import com.sonymobile.smartwear.swr30.Control;

/**
 * Managed control in ControlManager system.
 */
public abstract class ControlManaged extends Control {
    /**
     * Invalid resource ID.
     */
    protected static final int INVALID_ID = -1;

    /**
     * Current screen layout.
     */
    private View mLayout;

    /**
     * Intent that was used to construct this control.
     */
    private final Intent mIntent;

    /**
     * Reference to control manager.
     */
    protected final ControlManager mControlManager;

    /**
     * Reference to UI thread handler.
     */
    protected final Handler mHandler;

    /**
     * Constructor.
     *
     * @param context Control context.
     * @param sourceId Control sourceId.
     * @param messenger Messenger to the host app.
     * @param controlManager Control manager where {@link ControlManaged} belong.
     * @param intent Intent that started this control.
     */
    public ControlManaged(Context context, String sourceId, Messenger messenger,
            ControlManager controlManager, Intent intent) {
        super(context, sourceId, messenger);
        mIntent = intent;
        mControlManager = controlManager;
        // The handler is bound to the main looper, so posted work runs on the UI thread whichever
        // thread built the control.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Getter for Intent.
     *
     * @return Intent used to start this control.
     */
    public Intent getIntent() {
        return mIntent;
    }

    /**
     * This is a no-op by default. ControlManager forwards its received broadcasts here while this
     * control is current.
     */
    public void handleBroadcast(Intent intent) {
    }

    public void handleMessage(Message msg) {
    }

    /**
     * Proxy method.
     */
    protected void sendLayout(boolean force) {
        // Nothing is sent until setContentView has been called.
        if (mLayout != null) {
            Bitmap screen = renderView(mLayout, force);
            showImage(screen);
        }
    }

    /**
     * Proxy method.
     */
    protected void setContentView(int resId) {
        // Each call replaces the previous layout. Later findViewById calls search only the new
        // one.
        mLayout = LayoutInflater.from(getContext()).inflate(resId, null);
    }

    /**
     * Proxy method.
     */
    public View findViewById(int id) {
        // This returns null before setContentView.
        if (mLayout != null) {
            return mLayout.findViewById(id);
        }
        return null;
    }
}
