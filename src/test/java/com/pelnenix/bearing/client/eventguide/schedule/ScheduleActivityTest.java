/*
 * Robolectric tests of the schedule screen working as a whole. Setup selects event E1 in New York,
 * inserts items through the schedule item provider and launches ScheduleActivity. The tests then
 * check the day spinner and the list for the selected day. They also check that the schedule
 * toggle writes back to the provider, that the event and local time switch works, and that crash
 * reports are recorded. Every test starts from the same @Before state with the default zone fixed
 * to UTC.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.schedule.model.ScheduleItemContentProvider;
import com.pelnenix.bearing.client.eventguide.schedule.view.ScheduleActivity;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.TimeZoneDisplay;
import com.pelnenix.util.CrashReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

    /**
     * This is the test application's resolver, so inserts and queries reach the app's registered
     * providers.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * The content URI of the schedule items for event E1; every insert and query in this class
     * uses it.
     */
    private final Uri items = ScheduleItemContentProvider.getUri("E1").build();
    private ScheduleActivity activity;
    private Spinner spinner;
    private RecyclerView list;

    /** An event in New York from yesterday to tomorrow, with two items today and one tomorrow. */
    @Before
    public void launch() throws Exception {
        // A UTC default makes the computed dates and the local zone shown by the screen
        // independent of the machine that runs the test.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // %tF formats a calendar as yyyy-MM-dd, for example 2026-12-16.
        String yesterday = String.format(Locale.US, "%tF", day);
        // Adding 2 days to yesterday on the same calendar gives tomorrow.
        day.add(Calendar.DAY_OF_MONTH, 2);
        String tomorrow = String.format(Locale.US, "%tF", day);
        String today = String.format(Locale.US, "%tF", Calendar.getInstance());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        // The event runs from 08:00 yesterday to 18:00 tomorrow, New York time, which gives the
        // three event days the spinner is expected to list.
        Event.setSelectedEvent(new Event("E1", format.parse(yesterday + "T08:00"), format.parse(tomorrow + "T18:00"),
                format.getTimeZone()));
        // The rows are inserted out of time order; the list must still show Keynote at 09:00
        // before Lunch at 12:00.
        insert("Lunch", today + "T12:00:00", "A2");
        insert("Keynote", today + "T09:00:00", "A1");
        insert("Closing", tomorrow + "T09:00:00", "A3");

        // setup() runs create, start and resume. The spinner's adapter arrives asynchronously, so
        // the test waits for it before any assertion.
        activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        spinner = activity.findViewById(R.id.schedule_date_spinner);
        list = activity.findViewById(R.id.schedule_list);
        waitFor(() -> spinner.getAdapter() != null);
    }

    /**
     * Each row has the same start and end time and carries only the columns the tests read back.
     */
    private void insert(String name, String start, String activityOid) {
        ContentValues row = new ContentValues();
        row.put("name", name);
        row.put("startDateTime", start);
        row.put("endDateTime", start);
        row.put("activityOid", activityOid);
        resolver.insert(items, row);
    }

    /**
     * Polls up to 500 times at 10 ms intervals, about 5 seconds in all, draining the main looper
     * between checks so posted results are delivered. The final assert fails the test if the
     * condition never holds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Robolectric's paused main looper runs queued work only when it is idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Only rows currently attached to the RecyclerView can be reached by child index.
     */
    private String rowText(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Collects the row names in display order, the order the assertions compare against.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int row = 0; row < list.getChildCount(); row++) {
            names.add(rowText(row, R.id.list_name));
        }
        return names;
    }

    @Test
    public void showsTheEventDaysWithTodaySelectedAndTheSelectedDaysItems() {
        // There are three event days, yesterday, today and tomorrow, and position 1 (today) starts
        // selected.
        assertEquals(3, spinner.getCount());
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals(List.of("Keynote", "Lunch"), names());

        // Selecting tomorrow reloads the list, and idling the looper delivers the new rows.
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Closing"), names());
    }

    @Test
    public void toggleStoresTheNewScheduledState() {
        // Row 0 is Keynote (activity A1, not yet scheduled); one click must store isScheduled 1
        // for A1 and select the button.
        list.getChildAt(0).findViewById(R.id.list_add_schedule).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Reads the stored flag from the provider rather than from the view.
        try (Cursor row = resolver.query(items, new String[]{"isScheduled"}, "activityOid = ?", new String[]{"A1"}, null)) {
            row.moveToFirst();
            assertEquals(1, row.getInt(0));
        }
        assertTrue(list.getChildAt(0).findViewById(R.id.list_add_schedule).isSelected());
    }

    @Test
    public void adjustButtonSwitchesBetweenEventAndLocalTime() throws InterruptedException {
        // In winter New York is five hours behind UTC, so 9:00 AM event time reads as 2:00 PM in
        // the UTC local zone.
        assertEquals("9:00 AM", rowText(0, R.id.list_start_time));
        // The first click switches the list to local time, and the list rebinds asynchronously.
        list.getChildAt(0).findViewById(R.id.schedule_list_timezone_adjust_button).performClick();
        waitFor(() -> "2:00 PM".equals(rowText(0, R.id.list_start_time)));
        // The display choice is stored per event and read back for E1.
        assertEquals(TimeZoneDisplay.DisplayType.LOCAL, TimeZoneDisplay.getTimeZoneDisplayType("E1"));
        assertEquals("Times are in your local time zone", rowText(0, R.id.schedule_list_timezone_prompt));

        // A second click switches back to event time.
        list.getChildAt(0).findViewById(R.id.schedule_list_timezone_adjust_button).performClick();
        waitFor(() -> "9:00 AM".equals(rowText(0, R.id.list_start_time)));
        assertEquals(TimeZoneDisplay.DisplayType.EVENT, TimeZoneDisplay.getTimeZoneDisplayType("E1"));
    }

    @Test
    public void uncaughtExceptionLeavesACrashReport() {
        // Calls the installed default handler directly, so the test thread keeps running; the
        // handler must leave a report that CrashReporter then finds.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("crashed in test"));
        assertTrue(CrashReporter.getInstance().crashReportExists());
    }
}
