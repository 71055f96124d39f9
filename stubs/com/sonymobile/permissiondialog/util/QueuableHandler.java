/*
 * Stand-in for the permission dialog library's QueuableHandler, written from this project's
 * callers: a main-thread Handler whose messages go to processMessage. The library's pausing, for
 * which storeMessage says whether a message is kept, is not called by the project and not here.
 */
package com.sonymobile.permissiondialog.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A handler of dialog messages.
 */
public abstract class QueuableHandler extends Handler {

    public QueuableHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public final void handleMessage(Message message) {
        processMessage(message);
    }

    protected abstract boolean storeMessage(Message message);

    protected abstract void processMessage(Message message);
}
