/*
 * Stand-in for the band library's Control, written from this project's callers. The band host
 * starts the plug-in with intents that carry the plug-in id and the host's Messenger; dispatch()
 * turns each into the callback of that name, and the images go back through the Messenger as PNG.
 * The actions, keys and message codes of that talk are named here.
 */
package com.sonymobile.smartwear.swr30;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * A control: what the plug-in shows on the band, as one image at a time.
 */
public class Control {

    public static final String ACTION_ADDED = "com.sonymobile.smartwear.swr30.ADDED";
    public static final String ACTION_START = "com.sonymobile.smartwear.swr30.START";
    public static final String ACTION_STOP = "com.sonymobile.smartwear.swr30.STOP";
    public static final String ACTION_TAP = "com.sonymobile.smartwear.swr30.TAP";
    public static final String ACTION_KEY = "com.sonymobile.smartwear.swr30.KEY";
    public static final String ACTION_REMOVED = "com.sonymobile.smartwear.swr30.REMOVED";
    public static final String EXTRA_SOURCE_ID = "source_id";
    public static final String EXTRA_MESSENGER = "messenger";
    public static final String EXTRA_TIMESTAMP = "timestamp";
    public static final String EXTRA_KEY = "key";
    public static final String KEY_IMAGE = "image";
    public static final int MSG_SHOW_IMAGE = 1;
    public static final int MSG_AUTO_STOP_MODE = 2;

    /**
     * The band's display, in pixels, upright.
     */
    public static final int DISPLAY_WIDTH = 128;
    public static final int DISPLAY_HEIGHT = 296;

    private final Context mContext;

    private final String mSourceId;

    private final Messenger mMessenger;

    public Control(Context context, String sourceId, Messenger messenger) {
        mContext = context;
        mSourceId = sourceId;
        mMessenger = messenger;
    }

    public Context getContext() {
        return mContext;
    }

    public String getControlInstanceId() {
        return mSourceId;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onAdded() {
    }

    public void onRemoved() {
    }

    public void onTap(long timeStamp) {
    }

    public void onKey(int key, long timeStamp) {
    }

    public void onError(int error, String message) {
    }

    public void onBatteryStatus(boolean isCharging, int level) {
    }

    public void onSetAlarmResult(int result) {
    }

    /**
     * Hands one of the band host's intents on to the callback of its action.
     */
    public void dispatch(Intent intent) {
        long timeStamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
        switch (String.valueOf(intent.getAction())) {
            case ACTION_ADDED:
                onAdded();
                break;
            case ACTION_START:
                onStart();
                break;
            case ACTION_STOP:
                onStop();
                break;
            case ACTION_TAP:
                onTap(timeStamp);
                break;
            case ACTION_KEY:
                onKey(intent.getIntExtra(EXTRA_KEY, 0), timeStamp);
                break;
            case ACTION_REMOVED:
                onRemoved();
                break;
            default:
                Dbg.d("Not a band intent: " + intent.getAction());
        }
    }

    /**
     * A white bitmap the size of the band's display. The e-paper's full refresh (force) is the
     * host's concern.
     */
    protected Bitmap createBitmap(boolean force) {
        Bitmap bitmap = Bitmap.createBitmap(DISPLAY_WIDTH, DISPLAY_HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    /**
     * Lays the view out at the size of the band's display and draws it into a bitmap.
     */
    protected Bitmap renderView(View view, boolean force) {
        view.measure(View.MeasureSpec.makeMeasureSpec(DISPLAY_WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(DISPLAY_HEIGHT, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
        Bitmap bitmap = createBitmap(force);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Sends the image to the band host as PNG bytes.
     */
    protected void showImage(Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Message message = Message.obtain(null, MSG_SHOW_IMAGE);
        message.getData().putByteArray(KEY_IMAGE, png.toByteArray());
        send(message);
    }

    protected void setAutoStopMode(int mode) {
        send(Message.obtain(null, MSG_AUTO_STOP_MODE, mode, 0));
    }

    private void send(Message message) {
        try {
            mMessenger.send(message);
        } catch (RemoteException e) {
            Dbg.d("Band host gone: " + e);
        }
    }
}
