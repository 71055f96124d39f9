/*
 * Stand-in for the watch extension library's ControlTouchEvent, written from this project's callers.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

/**
 * A touch on the watch's control area, as the host reports it.
 */
public class ControlTouchEvent {

    public final int action;

    public final int x;

    public final int y;

    public final long timeStamp;

    public ControlTouchEvent(int action, long timeStamp, int x, int y) {
        this.action = action;
        this.timeStamp = timeStamp;
        this.x = x;
        this.y = y;
    }
}
