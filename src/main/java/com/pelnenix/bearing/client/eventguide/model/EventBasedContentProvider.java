/*
 * Each subclass maps URIs of the form authority/eventOid/path[/oid] onto one SQLite table, and all
 * subclasses share one database file. Query, update and delete are always restricted by the event
 * column and, for item URIs, by the subclass's oid column. The caller's selection is then ANDed
 * in. Insert stamps the same values into the new row. A successful write notifies the request URI,
 * and query cursors watch that URI, so ObservedViewModel subclasses observing these URIs learn
 * about changes. The path segment after the event oid is accepted as given and never compared with
 * anything.
 */
package com.pelnenix.bearing.client.eventguide.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A provider over one table of the event database. Its URIs are
 * content://authority/eventOid/path for an event's rows and .../path/oid for one of them; every
 * call is scoped to that event (and oid), and an insert gets the event's oid.
 */
public abstract class EventBasedContentProvider extends ContentProvider {

    /**
     * Every table a subclass serves must have this column, because both the where clause and
     * insert depend on it.
     */
    private static final String EVENT_COLUMN = "event_oid";

    /**
     * Each provider instance has its own helper on the same file. The helper opens the database on
     * the first get call.
     */
    private SQLiteOpenHelper database;

    public static Uri.Builder getUri(String authority, String eventOid, String path) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(eventOid).appendPath(path);
    }

    public abstract String getTableName();

    public abstract String getOidColumn();

    @Override
    public boolean onCreate() {
        // Constructing the helper does not touch the file; the schema is created on first access
        // through onCreate below.
        database = new EventDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = segments(uri);
        Cursor cursor = database.getReadableDatabase().query(getTableName(), projection, where(segments, selection),
                whereArgs(segments, selectionArgs), null, null, sortOrder);
        // setNotificationUri watches descendants too, so a write notified on an item URI also
        // reaches a cursor opened on the list URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * @return the new row's URI, or null when the insert failed
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        List<String> segments = segments(uri);
        // The values are copied, so the caller's ContentValues is not altered by the stamping
        // below.
        ContentValues row = new ContentValues(values);
        // The event column always comes from the URI and overwrites any value the caller put
        // there.
        row.put(EVENT_COLUMN, segments.get(0));
        if (segments.size() == 3) {
            // An insert at an item URI also forces the oid column to the URI's last segment.
            row.put(getOidColumn(), segments.get(2));
        }
        // SQLiteDatabase.insert returns -1 on failure, for example a NOT NULL or UNIQUE violation.
        // In that case nothing is notified and null is returned.
        long id = database.getWritableDatabase().insert(getTableName(), null, row);
        if (id < 0) {
            return null;
        }
        // The request URI is notified, not the new row's URI.
        notifyChange(uri);
        String oid = row.getAsString(getOidColumn());
        return getUri(uri.getAuthority(), segments.get(0), segments.get(1))
                .appendPath(oid == null ? String.valueOf(id) : oid).build();
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> segments = segments(uri);
        int rows = database.getWritableDatabase().update(getTableName(), values, where(segments, selection),
                whereArgs(segments, selectionArgs));
        // When no rows matched, nothing is notified, so observers are not woken by a write that
        // changed nothing.
        if (rows > 0) {
            notifyChange(uri);
        }
        return rows;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = segments(uri);
        int rows = database.getWritableDatabase().delete(getTableName(), where(segments, selection),
                whereArgs(segments, selectionArgs));
        if (rows > 0) {
            notifyChange(uri);
        }
        return rows;
    }

    /**
     * @return the event oid, the path and, for an item URI, the oid
     */
    private static List<String> segments(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Only list URIs (event, path) and item URIs (event, path, oid) are accepted; anything
        // else throws before the database is touched.
        if (segments.size() != 2 && segments.size() != 3) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return segments;
    }

    private String where(List<String> segments, String selection) {
        String where = EVENT_COLUMN + " = ?" + (segments.size() == 3 ? " AND " + getOidColumn() + " = ?" : "");
        // The parentheses keep an OR in the caller's selection from binding looser than the event
        // filter, giving a AND b AND (c OR d).
        return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
    }

    private static String[] whereArgs(List<String> segments, String[] selectionArgs) {
        // The arguments follow the placeholder order of where: the event oid, then the item oid if
        // present, then the caller's arguments.
        List<String> args = new ArrayList<>();
        args.add(segments.get(0));
        if (segments.size() == 3) {
            args.add(segments.get(2));
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * The event database, which holds the tables of all event-based providers.
     */
    private static class EventDatabase extends SQLiteOpenHelper {

        EventDatabase(Context context) {
            // The version is 1, and onUpgrade does nothing, so raising the version alone would
            // change no table.
            super(context, "event.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Because of UNIQUE (event_oid, oid), inserting a retry oid that already exists for
            // the same event fails, and insert returns null.
            db.execSQL("CREATE TABLE http_retry (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_oid TEXT NOT NULL,"
                    + " oid TEXT NOT NULL, url TEXT, method TEXT, body TEXT, UNIQUE (event_oid, oid))");
            // This table has no oid column of its own, so its rows are addressed by _id. Its flag
            // columns hold 0 or 1.
            db.execSQL("CREATE TABLE schedule_items (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_oid TEXT NOT NULL,"
                    + " name TEXT, location TEXT, track TEXT, trackColor TEXT, startDateTime TEXT, endDateTime TEXT,"
                    + " assetUrl TEXT, iconName TEXT, activityOid TEXT, scheduleItemOid TEXT, appointmentType TEXT,"
                    + " myInvitationState TEXT, capacityType TEXT, numOfNoneDeclinedSent INTEGER, numOfInviteesSent INTEGER,"
                    + " isEditable INTEGER, isOrganizer INTEGER, isProcessingUserAction INTEGER,"
                    + " isReservationPending INTEGER, isScheduled INTEGER)");
            // One row per event day that has items; display_text is the spinner's date key.
            db.execSQL("CREATE VIEW schedule_dates AS SELECT MIN(_id) AS _id, event_oid,"
                    + " strftime('%Y %m %d %w', startDateTime) AS display_text FROM schedule_items"
                    + " GROUP BY event_oid, display_text ORDER BY display_text");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
