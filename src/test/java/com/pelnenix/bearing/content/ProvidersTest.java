/*
 * Robolectric tests of two content providers, used through the application's ContentResolver.
 * GameContentProvider has one URI per game table plus an update URI. HttpRetryContentProvider
 * keeps its rows per event and addresses each row by its oid. The tests cover insert results,
 * duplicate oids, updates, scoped queries, deletes, batch rollback and the rejection of an unknown
 * table or authority.
 */
package com.pelnenix.bearing.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.net.httpclient.HttpRetryContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * The second value goes in as a string, and SQLite stores "5" as the number 5 in an INTEGER
     * column.
     */
    private static ContentValues values(String key, String value, String key2, Object value2) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        values.put(key2, String.valueOf(value2));
        return values;
    }

    /**
     * Counts every row at the URI, and try-with-resources closes the cursor.
     */
    private int count(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void gameProviderStoresUpdatesAndRollsBackPerTable() {
        Uri players = GameContentProvider.getUri("player");
        // The first player row gets _id 1, which comes back appended to the table URI.
        assertEquals(Uri.withAppendedPath(players, "1"), resolver.insert(players, values("oid", "p1", "points", 5)));
        // A duplicate oid breaks the unique column, and this provider reports it as Uri.EMPTY
        // instead of throwing.
        assertEquals(Uri.EMPTY, resolver.insert(players, values("oid", "p1", "points", 6)));

        // The update URI has its own type string, made of the table name followed by "UpdateType".
        assertEquals("playerUpdateType", resolver.getType(GameContentProvider.getUpdateUri("player")));
        // One row matches oid p1, and its points go from 5 to 9.
        assertEquals(1, resolver.update(GameContentProvider.getUpdateUri("player"), values("oid", "p1", "points", 9), "oid = ?", new String[]{"p1"}));
        try (Cursor cursor = resolver.query(players, new String[]{"points"}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(9, cursor.getInt(0));
        }

        // A failing row rolls back the whole batch.
        Uri achievements = GameContentProvider.getUri("achievements");
        ContentValues[] batch = {values("oid", "a1", "points", 1), values("oid", "a1", "points", 2)};
        // The second a1 breaks the unique oid, so bulkInsert throws SQLException and the first a1
        // is undone as well.
        assertThrows(SQLException.class, () -> resolver.bulkInsert(achievements, batch));
        assertEquals(0, count(achievements));
        // On its own the first row inserts, which shows the rollback, not its values, emptied the
        // table.
        assertEquals(1, resolver.bulkInsert(achievements, new ContentValues[]{batch[0]}));

        // A null selection deletes every player row, which here is only p1.
        assertEquals(1, resolver.delete(players, null, null));
        // "scores" is not one of the game tables, so the provider rejects the URI.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(GameContentProvider.getUri("scores"), null, null, null, null));
    }

    @Test
    public void retryProviderScopesRowsToTheEventAndItem() {
        Uri e1 = HttpRetryContentProvider.getUri("E1").build();
        // Insert returns the event URI with the row's oid appended, not its _id.
        Uri r1 = resolver.insert(e1, values("oid", "r1", "url", "https://example.test/a"));
        assertEquals(HttpRetryContentProvider.getUri("E1").appendPath("r1").build(), r1);
        resolver.insert(e1, values("oid", "r2", "url", "https://example.test/b"));
        // The same oid r1 under E2 is a separate row, because oids clash only within one event.
        resolver.insert(HttpRetryContentProvider.getUri("E2").build(), values("oid", "r1", "url", "https://example.test/c"));
        // A repeated oid within E1 makes insert return null, unlike the game provider's Uri.EMPTY.
        assertNull(resolver.insert(e1, values("oid", "r1", "url", "again")));

        // E1 holds r1 and r2; the row under E2 is not counted.
        assertEquals(2, count(e1));
        // The item URI limits the update to r1 and can add a column value such as method POST.
        assertEquals(1, resolver.update(r1, values("url", "https://example.test/z", "method", "POST"), null, null));
        // The selection combines with the event scope, so only E1's POST row matches.
        try (Cursor cursor = resolver.query(e1, new String[]{"url"}, "method = ?", new String[]{"POST"}, null)) {
            cursor.moveToFirst();
            assertEquals(1, cursor.getCount());
            assertEquals("https://example.test/z", cursor.getString(0));
        }
        // Deleting through the item URI removes only r1, leaving r2 in E1 and E2's row untouched.
        assertEquals(1, resolver.delete(r1, null, null));
        assertEquals(1, count(e1));
        assertEquals(1, count(HttpRetryContentProvider.getUri("E2").build()));
        // A query under this authority must fail with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(Uri.parse("content://com.pelnenix.appdX9kyvk0Y0.httpretry.provider/E1"), null, null, null, null));
    }
}
