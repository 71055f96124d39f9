/*
 * Stand-in for the watch extension library's WidgetContainer, written from this project's callers.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

/**
 * The size of the space that a host gives the extension's widgets.
 */
public class WidgetContainer {

    private final int mMaxWidth;

    private final int mMaxHeight;

    public WidgetContainer(int maxWidth, int maxHeight) {
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    public int getMaxWidth() {
        return mMaxWidth;
    }

    public int getMaxHeight() {
        return mMaxHeight;
    }
}
