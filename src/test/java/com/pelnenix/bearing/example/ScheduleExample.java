/*
 * Builds an event and its schedule rows from a line-based input file, then launches the schedule
 * screen and prints its date spinner and list. Blank lines and lines starting with "#" are
 * skipped. An "event" line defines and selects an event, and every other line becomes one row
 * stored under the most recently defined event. The tall screen qualifier lets more rows be laid
 * out at once, since only laid-out list children are printed.
 */
package com.pelnenix.bearing.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.schedule.model.ScheduleItemContentProvider;
import com.pelnenix.bearing.client.eventguide.schedule.view.ScheduleActivity;
import com.pelnenix.bearing.client.model.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Does the host's part: selects the event of the input file (-Dexample.input), inserts its
 * schedule rows through the ContentResolver, launches the schedule screen and prints what it
 * shows, day by day. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class ScheduleExample {

    @Test
    public void run() throws Exception {
        Event event = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("example.input", "examples/schedule.txt")))) {
            String[] words = line.split(" ");
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            } else if (words[0].equals("event")) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                // words[4] is a time zone ID, and the two timestamps carry no offset, so they are
                // read as wall-clock times in that zone.
                format.setTimeZone(TimeZone.getTimeZone(words[4]));
                event = new Event(words[1], format.parse(words[2]), format.parse(words[3]), format.getTimeZone());
                // A later event line replaces the selection, so the screen shows the last event,
                // while earlier rows keep the Oid of the event they followed.
                Event.setSelectedEvent(event);
            } else {
                ContentValues row = new ContentValues();
                for (String pair : line.split(" \\| ")) {
                    // Fields are separated by " | " and each is split at its first '=', so a value
                    // may itself contain '='; a field without '=' throws
                    // StringIndexOutOfBoundsException.
                    row.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
                // A row line that comes before any event line fails here with a
                // NullPointerException.
                RuntimeEnvironment.getApplication().getContentResolver()
                        .insert(ScheduleItemContentProvider.getUri(event.getOid()).build(), row);
            }
        }

        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.schedule_date_spinner);
        // Polls for up to 500 × 10 ms, about five seconds, idling the main looper each time so
        // posted work can set the adapter; on timeout it goes on regardless.
        for (int i = 0; i < 500 && spinner.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Spinner (today or the closest day selected):");
        // Read before the loops below, which change the selection.
        int selected = spinner.getSelectedItemPosition();
        for (int day = 0; day < spinner.getCount(); day++) {
            System.out.println((day == selected ? "  > " : "    ") + text(spinner.getAdapter().getView(day, null, spinner)));
        }
        for (int day = 0; day < spinner.getCount(); day++) {
            // The looper is idled after each selection so the list shows the new day before its
            // children are read.
            spinner.setSelection(day);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(text(spinner.getSelectedView()) + ":");
            RecyclerView list = activity.findViewById(R.id.schedule_list);
            for (int row = 0; row < list.getChildCount(); row++) {
                View item = list.getChildAt(row);
                View pill = item.findViewById(R.id.schedule_item_pill_view);
                View toggle = item.findViewById(R.id.list_add_schedule);
                // Each row's text comes from its content description. The pill is printed only
                // when visible, and the toggle prints nothing when hidden and otherwise its
                // selected state.
                System.out.println("    " + item.findViewById(R.id.item_details).getContentDescription()
                        + (pill.getVisibility() == View.VISIBLE ? " [" + text(pill) + "]" : "")
                        + (toggle.getVisibility() != View.VISIBLE ? "" : toggle.isSelected() ? " (on my schedule)" : " (can add)"));
            }
        }
    }

    /**
     * Every view passed here must be a TextView, or the cast throws ClassCastException.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
