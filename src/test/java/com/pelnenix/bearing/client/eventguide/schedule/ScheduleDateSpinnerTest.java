/*
 * Unit tests of how the schedule screen builds its list of days.
 * ScheduleDateSpinnerViewModel.setupCursorWithEventRange either keeps the queried rows or rebuilds
 * them as one row per event day in the event's zone. DateSpinnerAdapter turns each row's
 * display_text into a label, a lookup value and the position closest to a date. Rows come from
 * MatrixCursor, and each display_text is either a label such as "Before Event" or a day key of
 * four numbers.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.widget.TextView;

import com.pelnenix.bearing.client.eventguide.schedule.adapter.DateSpinnerAdapter;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.ScheduleDateSpinnerViewModel;
import com.pelnenix.bearing.client.model.Event;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ScheduleDateSpinnerTest {

    /**
     * This is the event zone for every test, five hours behind UTC in December.
     */
    private static final TimeZone NEW_YORK = TimeZone.getTimeZone("America/New_York");

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    /** An event in New York from the given UTC instant, lasting the given hours. */
    private static Event event(int day, int hour, int hours) {
        // clear() zeroes the seconds and milliseconds, so the start falls exactly on the hour.
        Calendar start = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        start.clear();
        start.set(2026, Calendar.DECEMBER, day, hour, 0);
        // The end is the start plus the hours in milliseconds. For example, day 16, hour 2 and 50
        // hours ends at 04:00 UTC on the 18th, which is 23:00 on the 17th in New York.
        return new Event("E1", start.getTime(), new Date(start.getTimeInMillis() + hours * 3600_000L), NEW_YORK);
    }

    /**
     * _id counts from 0 in row order, and display_text holds the given texts.
     */
    private static MatrixCursor rows(String... texts) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_text"});
        for (int i = 0; i < texts.length; i++) {
            cursor.addRow(new Object[]{i, texts[i]});
        }
        return cursor;
    }

    /**
     * Reads from the cursor's current position to the end; a fresh cursor starts before its first
     * row.
     */
    private static List<String> texts(Cursor cursor) {
        List<String> texts = new ArrayList<>();
        while (cursor.moveToNext()) {
            texts.add(cursor.getString(cursor.getColumnIndexOrThrow("display_text")));
        }
        return texts;
    }

    @Test
    public void shortEventGetsOneRowPerEventDayInItsZoneKeepingLabels() {
        // 02:00 UTC on the 16th is 21:00 on the 15th in New York; 50 hours later is the 17th.
        MatrixCursor queried = rows("Before Event", "2026 12 20 0", "After Event");
        // The queried key for the 20th lies outside the event, so the rows are rebuilt as the
        // three New York days 15 to 17, with the labels kept at either end.
        Cursor cursor = ScheduleDateSpinnerViewModel.setupCursorWithEventRange(queried, event(16, 2, 50));
        assertEquals(List.of("Before Event", "2026 12 15 2", "2026 12 16 3", "2026 12 17 4", "After Event"), texts(cursor));
        // A rebuilt cursor replaces the queried one, which must be closed so it does not leak.
        assertTrue("the replaced query is closed", queried.isClosed());

        // A label out of its place is dropped.
        cursor = ScheduleDateSpinnerViewModel.setupCursorWithEventRange(rows("After Event", "Before Event"), event(16, 12, 1));
        // The event runs one hour from 12:00 UTC on the 16th (07:00 in New York), so only the 16th
        // remains.
        assertEquals(List.of("2026 12 16 3"), texts(cursor));
    }

    @Test
    public void longEventKeepsQueriedRowsAndFallsBackToStartDay() {
        // A nine-day event keeps whatever rows the query returned.
        MatrixCursor queried = rows("2026 12 16 3", "2026 12 20 0");
        // assertSame shows that the queried cursor is returned as is, not copied or rebuilt.
        assertSame(queried, ScheduleDateSpinnerViewModel.setupCursorWithEventRange(queried, event(16, 12, 24 * 9)));
        MatrixCursor empty = rows();
        // With no queried rows, the start day, the 16th in New York, becomes the only row.
        assertEquals(List.of("2026 12 16 3"), texts(ScheduleDateSpinnerViewModel.setupCursorWithEventRange(empty, event(16, 12, 24 * 9))));
        assertTrue("the replaced query is closed", empty.isClosed());
        // A null query, here for a two-hour event, also yields only the start day.
        assertEquals(List.of("2026 12 16 3"), texts(ScheduleDateSpinnerViewModel.setupCursorWithEventRange(null, event(16, 12, 2))));
    }

    @Test
    public void adapterShowsLooksUpAndFindsClosestDay() {
        // The GregorianCalendar dates built below are taken in this default zone.
        TimeZone.setDefault(NEW_YORK);
        DateSpinnerAdapter adapter = new DateSpinnerAdapter(RuntimeEnvironment.getApplication(),
                rows("Before Event", "2026 12 16 3", "2026 12 18 5", "not a key"));

        // A null convertView and parent still give one TextView per row. Labels and text that is
        // not a key are shown unchanged, while a key becomes a weekday and date.
        assertEquals("Before Event", ((TextView) adapter.getView(0, null, null)).getText().toString());
        assertEquals("Wednesday, December 16", ((TextView) adapter.getView(1, null, null)).getText().toString());
        assertEquals("not a key", ((TextView) adapter.getView(3, null, null)).getText().toString());
        // A key's lookup value is its date as yyyy-MM-dd, and a label returns itself.
        assertEquals("2026-12-18", adapter.getDateLookupValue(2));
        assertEquals("Before Event", adapter.getDateLookupValue(0));

        // Positions are the spinner's rows: after the before-event label, the 16th is 1, the 18th is 2.
        Event event = event(16, 14, 60);
        // December 1 comes before both days, so the earliest day, the 16th at position 1, is
        // chosen.
        assertEquals(1, adapter.getClosestPositionToDate(event, new GregorianCalendar(2026, Calendar.DECEMBER, 1, 15, 30)));
        // December 17 at 08:00 falls between the 16th and the 18th, and the expected pick is the
        // 18th at position 2.
        assertEquals(2, adapter.getClosestPositionToDate(event, new GregorianCalendar(2026, Calendar.DECEMBER, 17, 8, 0)));
        // A date after the last day gives the last day, position 2.
        assertEquals(2, adapter.getClosestPositionToDate(event, new GregorianCalendar(2027, Calendar.JANUARY, 3, 8, 0)));
    }
}
