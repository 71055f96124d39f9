package com.sonyericsson.extras.liveware.extension.calendar.control.util;

import java.util.ArrayList;

/**
 * A list with a current position that comes round to the first item after the last.
 */
public class CircularList<T> {

    private final ArrayList<T> mItems = new ArrayList<T>();

    private int mCurrentIndex = 0;

    public void add(T item) {
        mItems.add(item);
    }

    public T get(int index) {
        return mItems.get(index);
    }

    public int size() {
        return mItems.size();
    }

    /**
     * Empties the list and goes back to the first position.
     */
    public void clear() {
        mItems.clear();
        mCurrentIndex = 0;
    }

    public T getCurrent() {
        return mItems.get(mCurrentIndex);
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * Moves to the next item; after the last comes the first.
     *
     * @return The new current item.
     */
    public T next() {
        mCurrentIndex = (mCurrentIndex + 1) % mItems.size();
        return getCurrent();
    }

    public void reset() {
        mCurrentIndex = 0;
    }

    public void setIndex(int index) {
        mCurrentIndex = index;
    }
}
