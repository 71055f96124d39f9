package com.sonyericsson.extras.liveware.extension.calendar.control;

/**
 * One calendar of the phone: its id and its name.
 */
public class CalendarInfo {

    private final long mId;

    private final String mName;

    public CalendarInfo(long id, String name) {
        mId = id;
        mName = name;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
