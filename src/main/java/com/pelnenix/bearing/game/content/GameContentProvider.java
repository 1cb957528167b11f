/*
 * Exposes several game tables in one SQLite database as content URIs. A static UriMatcher maps
 * each path to a code, and getTableName turns that code into a table name for query, insert,
 * update, delete and bulkInsert. Each of these methods opens the database from the shared static
 * helper. It calls through SQLiteInstrumentation when the holder is a plain SQLiteDatabase and
 * through the holder's own method otherwise, then notifies observers of the request URI when rows
 * changed. Queries register that same URI on their cursor, so writes to it refresh those cursors.
 * onCreate must run before any data call, because it sets the helper.
 */
package com.pelnenix.bearing.game.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.game.db.GameDatabaseHelper;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ConcurrentModificationException;

@Instrumented
public class GameContentProvider extends ContentProvider {
    private static final String TAG = GameContentProvider.class.getSimpleName();

    /**
     * NO_MATCH is the code returned for the root URI and for any URI that matches no pattern;
     * getTableName turns it into an IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Set in onCreate and shared by every instance of the provider; every data method takes its
     * database from it, so it is null until onCreate has run.
     */
    private static GameDatabaseHelper database;

    /**
     * Codes in the 100s are single-row paths ending in a numeric id, the 200s whole-table paths
     * and the 300s update paths; getTableName maps each table's group of codes to that table.
     */
    private static final int ACHIEVEMENT = 100;
    private static final int CATEGORY = 101;
    private static final int GAME_INFO = 102;
    private static final int RULE_ACTION = 103;
    private static final int PLAYER_PROGRESS = 104;
    private static final int PLAYER = 105;
    private static final int PLAYER_ACTION = 106;

    private static final int ACHIEVEMENTS_DIR = 200;
    private static final int CATEGORIES_DIR = 201;
    private static final int GAME_INFO_DIR = 202;
    private static final int RULE_ACTIONS_DIR = 203;
    private static final int PLAYER_PROGRESS_DIR = 204;
    private static final int PLAYER_DIR = 205;
    private static final int PLAYER_ACTIONS_DIR = 206;

    /**
     * Only player_progress and player have update paths; these reach the same tables as the plain
     * URIs, and getType is what tells them apart.
     */
    private static final int UPDATE_PLAYER_PROGRESS = 304;
    private static final int UPDATE_PLAYER = 305;

    private static final String TABLE_ACHIEVEMENTS = "achievements";
    private static final String TABLE_CATEGORIES = "categories";
    private static final String TABLE_GAME_INFO = "game_info";
    private static final String TABLE_RULE_ACTIONS = "rule_actions";
    private static final String TABLE_PLAYER_PROGRESS = "player_progress";
    private static final String TABLE_PLAYER = "player";
    private static final String TABLE_PLAYER_ACTIONS = "player_actions";

    /**
     * Prefix of every registered path: getBasePath("player") gives "game/player/", getItemBasePath
     * adds the numeric-id wildcard to make "game/player/#", and getUpdateBasePath gives
     * "game/update/player/".
     */
    private static final String BASE_AUTHORITY_PATH = "game/";
    private static final String PROVIDER_NAME = "com.pelnenix.appdX9kyvk0Y0.game.provider";

    private static String getBasePath(String tableName) { return BASE_AUTHORITY_PATH + tableName + '/'; }
    private static String getItemBasePath(String tableName) { return getBasePath(tableName) + '#'; }
    private static String getUpdateBasePath(String tableName) { return BASE_AUTHORITY_PATH + "update/" + tableName + '/'; }

    /**
     * Builds the whole-table URI, e.g. "player" becomes the provider authority followed by
     * "/game/player/", which the matcher resolves to PLAYER_DIR.
     */
    public static Uri getUri(String tableName) {
        return Uri.parse("content://" + PROVIDER_NAME + '/' + getBasePath(tableName));
    }

    /**
     * Only tables that have an update pattern registered below are accepted by the data methods;
     * an update URI for any other table throws from getTableName.
     */
    public static Uri getUpdateUri(String tableName) {
        return Uri.parse("content://" + PROVIDER_NAME + '/' + getUpdateBasePath(tableName));
    }

    static {
        // The id segment of item URIs only picks the table: no method adds it to the selection, so
        // callers narrow rows through selection and selectionArgs.
        uriMatcher.addURI(PROVIDER_NAME, getBasePath(TABLE_ACHIEVEMENTS), ACHIEVEMENTS_DIR);
        uriMatcher.addURI(PROVIDER_NAME, getItemBasePath(TABLE_ACHIEVEMENTS), ACHIEVEMENT);
        uriMatcher.addURI(PROVIDER_NAME, getBasePath(TABLE_CATEGORIES), CATEGORIES_DIR);
        uriMatcher.addURI(PROVIDER_NAME, getItemBasePath(TABLE_CATEGORIES), CATEGORY);
        uriMatcher.addURI(PROVIDER_NAME, getBasePath(TABLE_GAME_INFO), GAME_INFO_DIR);
        uriMatcher.addURI(PROVIDER_NAME, getItemBasePath(TABLE_GAME_INFO), GAME_INFO);
        uriMatcher.addURI(PROVIDER_NAME, getBasePath(TABLE_RULE_ACTIONS), RULE_ACTIONS_DIR);
        uriMatcher.addURI(PROVIDER_NAME, getItemBasePath(TABLE_RULE_ACTIONS), RULE_ACTION);
        uriMatcher.addURI(PROVIDER_NAME, getBasePath(TABLE_PLAYER_PROGRESS), PLAYER_PROGRESS_DIR);
        uriMatcher.addURI(PROVIDER_NAME, getItemBasePath(TABLE_PLAYER_PROGRESS), PLAYER_PROGRESS);
        uriMatcher.addURI(PROVIDER_NAME, getUpdateBasePath(TABLE_PLAYER_PROGRESS), UPDATE_PLAYER_PROGRESS);
        uriMatcher.addURI(PROVIDER_NAME, getBasePath(TABLE_PLAYER), PLAYER_DIR);
        uriMatcher.addURI(PROVIDER_NAME, getItemBasePath(TABLE_PLAYER), PLAYER);
        uriMatcher.addURI(PROVIDER_NAME, getUpdateBasePath(TABLE_PLAYER), UPDATE_PLAYER);
        uriMatcher.addURI(PROVIDER_NAME, getBasePath(TABLE_PLAYER_ACTIONS), PLAYER_ACTIONS_DIR);
        uriMatcher.addURI(PROVIDER_NAME, getItemBasePath(TABLE_PLAYER_ACTIONS), PLAYER_ACTION);
    }

    @Override
    public boolean onCreate() {
        // Creating the helper does not open the database; each data method opens it on demand
        // through getWritableDatabase.
        database = new GameDatabaseHelper(getContext());
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final String tableName = getTableName(uri);
        final SQLiteDatabaseHolder db = database.getWritableDatabase();
        final Cursor cursor;
        // The cast through Object lets the instrumented path be taken when the holder is at
        // runtime an SQLiteDatabase; every data method repeats this check.
        if ((Object) db instanceof SQLiteDatabase) {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) db, tableName, projection, selection, selectionArgs, null, null, sortOrder);
        } else {
            cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
        }
        if (cursor != null) {
            ContentResolver contentResolver = getContentResolver();
            if (contentResolver != null) {
                // Ties the cursor to the request URI, so a notifyChange on it from any write
                // method here lets the cursor's observers reload.
                cursor.setNotificationUri(contentResolver, uri);
            }
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Only the two update URIs get a type; every other URI, including table and item URIs,
        // yields null.
        switch (uriMatcher.match(uri)) {
            case UPDATE_PLAYER_PROGRESS:
                return "playerProgressUpdateType";
            case UPDATE_PLAYER:
                return "playerUpdateType";
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        final String tableName = getTableName(uri);
        final SQLiteDatabaseHolder db = database.getWritableDatabase();
        final long id;
        if ((Object) db instanceof SQLiteDatabase) {
            id = SQLiteInstrumentation.insert((SQLiteDatabase) (Object) db, tableName, null, values);
        } else {
            id = db.insert(tableName, null, values);
        }
        // Stays Uri.EMPTY when the insert reports a negative id, so failure is signalled without
        // an exception and no change is notified.
        Uri resultUri = Uri.EMPTY;

        if (id >= 0) {
            // The returned URI is the table's base URI plus the new row id, while the notification
            // goes to the URI the caller passed in.
            resultUri = ContentUris.withAppendedId(getUri(tableName), id);
            notifyChange(uri);
        }
        return resultUri;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        final String tableName = getTableName(uri);
        final SQLiteDatabaseHolder db = database.getWritableDatabase();
        int numRows = 0;
        // Any exception from the delete itself is logged and swallowed, so the method returns 0
        // and notifies nobody; an unknown URI still throws, since getTableName runs before the
        // try.
        try {
            if ((Object) db instanceof SQLiteDatabase) {
                numRows = SQLiteInstrumentation.delete((SQLiteDatabase) (Object) db, tableName, selection, selectionArgs);
            } else {
                numRows = db.delete(tableName, selection, selectionArgs);
            }
        } catch (Exception e) {
            CCLogger.error(TAG, e.getMessage());
        }
        if (numRows > 0) {
            notifyChange(uri);
        }
        return numRows;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final String tableName = getTableName(uri);
        final SQLiteDatabaseHolder db = database.getWritableDatabase();
        final int numRows;
        if ((Object) db instanceof SQLiteDatabase) {
            numRows = SQLiteInstrumentation.update((SQLiteDatabase) (Object) db, tableName, values, selection, selectionArgs);
        } else {
            numRows = db.update(tableName, values, selection, selectionArgs);
        }
        if (numRows > 0) {
            notifyChange(uri);
        }
        return numRows;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] valuesArray) {
        final String tableName = getTableName(uri);
        final SQLiteDatabaseHolder db = database.getWritableDatabase();
        long id;
        int numRows = 0;
        // All rows share one transaction: insertOrThrow throws on a failed row, the finally block
        // ends the transaction without marking it successful, and the exception reaches the
        // caller.
        db.beginTransaction();
        try {
            for (ContentValues values : valuesArray) {
                if ((Object) db instanceof SQLiteDatabase) {
                    id = SQLiteInstrumentation.insertOrThrow((SQLiteDatabase) (Object) db, tableName, null, values);
                } else {
                    id = db.insertOrThrow(tableName, null, values);
                }
                // On a negative id the loop stops, and the rows inserted so far are still
                // committed below.
                if (id < 0) {
                    break;
                }
                ++numRows;
            }
            // numRows starts at 0 and only grows, so this always holds: the transaction is
            // committed and observers are notified even for an empty array.
            if (numRows >= 0) {
                db.setTransactionSuccessful();
                notifyChange(uri);
            }
        } finally {
            db.endTransaction();
        }
        return numRows;
    }

    private @NonNull String getTableName(Uri uri) {
        final String tableName;
        // Unmatched URIs, including the root and any path not registered above, get NO_MATCH and
        // end in the IllegalArgumentException below.
        switch (uriMatcher.match(uri)) {
            case ACHIEVEMENTS_DIR:
            case ACHIEVEMENT:
                tableName = TABLE_ACHIEVEMENTS;
                break;
            case CATEGORIES_DIR:
            case CATEGORY:
                tableName = TABLE_CATEGORIES;
                break;
            case GAME_INFO_DIR:
            case GAME_INFO:
                tableName = TABLE_GAME_INFO;
                break;
            case RULE_ACTIONS_DIR:
            case RULE_ACTION:
                tableName = TABLE_RULE_ACTIONS;
                break;
            case PLAYER_PROGRESS_DIR:
            case UPDATE_PLAYER_PROGRESS:
            case PLAYER_PROGRESS:
                tableName = TABLE_PLAYER_PROGRESS;
                break;
            case PLAYER_DIR:
            case UPDATE_PLAYER:
            case PLAYER:
                tableName = TABLE_PLAYER;
                break;
            case PLAYER_ACTIONS_DIR:
            case PLAYER_ACTION:
                tableName = TABLE_PLAYER_ACTIONS;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return tableName;
    }

    @Nullable
    private ContentResolver getContentResolver() {
        // getContext is null before the provider is attached; then cursors get no notification URI
        // and writes notify nobody.
        if (getContext() == null) {
            return null;
        } else {
            return getContext().getContentResolver();
        }
    }

    private void notifyChange(@NonNull Uri uri) {
        ContentResolver contentResolver = getContentResolver();
        if (contentResolver != null) {
            try {
                // With a null observer every registered observer of the URI is told; a
                // ConcurrentModificationException is swallowed so the write still returns its row
                // count or URI.
                contentResolver.notifyChange(uri, null);
            } catch (ConcurrentModificationException e) {
                // The failed notification is ignored.
            }
        }
    }
}
