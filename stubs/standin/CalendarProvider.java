/*
 * Stand-in for the phone's calendar provider (CalendarContract): calendars, events and the
 * instances of the events between a begin and an end, kept in an in-memory SQLite database. The
 * start and the tests register it with Robolectric under CalendarContract.AUTHORITY. Like the real
 * one it reads only with READ_CALENDAR and tells its observers of each change; a repeating event
 * is not expanded, each event is one instance.
 */
package standin;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.List;

/**
 * The calendar provider's stand-in. Paths: calendars, events, instances/when/begin/end.
 */
public class CalendarProvider extends ContentProvider {

    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, "
                + "calendar_displayName TEXT, calendar_color INTEGER, visible INTEGER DEFAULT 1)");
        mDatabase.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, "
                + "title TEXT, description TEXT, eventLocation TEXT, organizer TEXT, "
                + "dtstart INTEGER, dtend INTEGER, allDay INTEGER DEFAULT 0)");
        mDatabase.execSQL("CREATE VIEW instances AS SELECT e._id AS _id, e._id AS event_id, "
                + "e.dtstart AS begin, e.dtend AS end, e.calendar_id AS calendar_id, "
                + "e.title AS title, e.description AS description, "
                + "e.eventLocation AS eventLocation, e.organizer AS organizer, "
                + "e.allDay AS allDay, c.calendar_displayName AS calendar_displayName, "
                + "c.calendar_color AS calendar_color, c.visible AS visible "
                + "FROM events e JOIN calendars c ON e.calendar_id = c._id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Reading the calendar needs READ_CALENDAR");
        }
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("instances")) {
            // The instances that overlap the range instances/when/begin/end.
            selection = DatabaseUtils.concatenateWhere(selection, "begin < ? AND end > ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                    new String[] {path.get(3), path.get(2)});
        }
        return mDatabase.query(path.get(0), projection, selection, selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDatabase.insert(uri.getPathSegments().get(0), null, values);
        notifyChange();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        int count = mDatabase.update(path.get(0), values, byId(path, selection),
                byId(path, selectionArgs));
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        int count = mDatabase.delete(path.get(0), byId(path, selection), byId(path, selectionArgs));
        notifyChange();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * A path such as events/5 names one row.
     */
    private static String byId(List<String> path, String selection) {
        return path.size() > 1 ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    private static String[] byId(List<String> path, String[] selectionArgs) {
        return path.size() > 1 ? DatabaseUtils.appendSelectionArgs(selectionArgs,
                new String[] {path.get(1)}) : selectionArgs;
    }

    /**
     * Tells the observers of the instances.
     */
    private void notifyChange() {
        getContext().getContentResolver().notifyChange(CalendarContract.Instances.CONTENT_URI, null);
    }
}
