/*
 * Robolectric test of how the schedule list adapter binds rows. Two MatrixCursor rows are read
 * into ScheduleListItemData and shown through ScheduleListRecyclerAdapter in a laid-out
 * RecyclerView. The bound views are then checked for texts, visibility, the accessibility
 * description, the toggle callback and the detail intent. The test also checks that rebinding
 * resets the background. The first row is a session with an activity oid, and the second is an
 * appointment with a schedule item oid that the user organizes.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleListRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.schedule.view.ScheduleListItemViewHolder;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.ScheduleListItemData;
import com.pelnenix.bearing.client.model.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ScheduleListRecyclerAdapterTest {

    /**
     * This column order must match the values in each addRow below, position for position.
     */
    private static final String[] COLUMNS = {"name", "location", "track", "trackColor", "startDateTime", "endDateTime",
            "activityOid", "scheduleItemOid", "capacityType", "isScheduled", "isOrganizer", "numOfInviteesSent",
            "numOfNoneDeclinedSent"};

    @Test
    public void bindsASessionAndAnAppointmentFromScheduleRows() {
        // A UTC default with a Paris event makes the event zone differ from the local one, which
        // brings up the time zone prompt and the adjust button.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The event's start and end are epoch 0; the assertions depend only on its Paris zone, for
        // example "Central European" in the prompt.
        Event.setSelectedEvent(new Event("E1", new Date(0), new Date(0), TimeZone.getTimeZone("Europe/Paris")));
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        // The session has limited capacity, is scheduled (1), is not organized by the user, and
        // runs 09:00 to 10:00 on one day.
        cursor.addRow(new Object[]{"Keynote", "Hall A", "Main", "#3366CC", "2026-12-16T09:00:00", "2026-12-16T10:00:00",
                "A1", null, "limited", 1, 0, 0, 0});
        // The appointment has no activity oid, schedule item oid S1, isOrganizer 1, 2 invitees
        // sent and numOfNoneDeclinedSent 1. It ends on the day after it starts.
        cursor.addRow(new Object[]{"Meeting", "Booth 4", null, null, "2026-12-16T09:00:00", "2026-12-17T10:00:00",
                null, "S1", null, 0, 1, 2, 1});
        List<ScheduleListItemData> items = new ArrayList<>();
        // Each ScheduleListItemData reads the cursor's current row, so the cursor has to be moved
        // first.
        while (cursor.moveToNext()) {
            items.add(new ScheduleListItemData(cursor));
        }
        List<String> toggles = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The listener joins position, activity oid, the reported scheduled state and the limited
        // flag into one string, for example "0A1falsetrue".
        ScheduleListRecyclerAdapter adapter = new ScheduleListRecyclerAdapter(items,
                (position, activityOid, scheduled, limited) -> toggles.add(position + activityOid + scheduled + limited));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // An exact measure and layout make the RecyclerView create and bind its holders without a
        // real frame, and both rows fit in 1920 px.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // layout above is required.
        View session = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Keynote", text(session, R.id.list_name));
        assertEquals("9:00 AM", text(session, R.id.list_start_time));
        // The header title of this first row repeats its start time.
        assertEquals("9:00 AM", text(session, R.id.list_header_title));
        // capacityType "limited" shows the limited-seats pill.
        assertEquals("Limited seats", text(session, R.id.schedule_item_pill_view));
        assertEquals(View.VISIBLE, session.findViewById(R.id.schedule_list_timezone_container).getVisibility());
        assertTrue(text(session, R.id.schedule_list_timezone_prompt).startsWith("Times are in Central European"));
        assertEquals(View.VISIBLE, session.findViewById(R.id.schedule_list_timezone_adjust_button).getVisibility());
        // The exact string, including its trailing comma and two spaces, is asserted, so any
        // change to how the parts are joined breaks this test.
        assertEquals("Keynote, 9:00 AM to 10:00 AM, Main, Hall A,  ",
                session.findViewById(R.id.item_details).getContentDescription().toString());
        View toggle = session.findViewById(R.id.list_add_schedule);
        assertTrue(toggle.isSelected());
        // Clicking a scheduled session reports scheduled false, the state it moves to.
        toggle.performClick();
        assertEquals(List.of("0A1falsetrue"), toggles);

        View appointment = list.findViewHolderForAdapterPosition(1).itemView;
        // Because the user organizes this row, it shows the Host pill.
        assertEquals("Host", text(appointment, R.id.schedule_item_pill_view));
        // The toggle is hidden but keeps its space.
        assertEquals(View.INVISIBLE, appointment.findViewById(R.id.list_add_schedule).getVisibility());
        // This row starts at the same time as the one above it, and it shows no header.
        assertEquals(View.GONE, appointment.findViewById(R.id.list_header_container).getVisibility());
        assertEquals(View.GONE, appointment.findViewById(R.id.schedule_list_timezone_container).getVisibility());
        // The appointment spans two days, so both dates are shown and the end date reads Dec 17.
        assertEquals(View.VISIBLE, appointment.findViewById(R.id.list_start_date).getVisibility());
        assertEquals("Dec 17", text(appointment, R.id.list_end_date));
        // Clicking the row starts a detail activity. Its URI carries the schedule item oid as the
        // oid query parameter, and the name goes in as an extra.
        appointment.performClick();
        // getNextStartedActivity returns the intent Robolectric captured instead of launching it.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("S1", detail.getData().getQueryParameter("oid"));
        assertEquals("Meeting", detail.getStringExtra("name"));

        // A holder that showed a pending invitation and is rebound to a session with a capacity
        // status gets the plain background back.
        ScheduleListItemViewHolder recycled = (ScheduleListItemViewHolder) list.findViewHolderForAdapterPosition(0);
        // These changes edit the backing item in place, and the adapter reads them on the next
        // bind.
        items.get(1).isOrganizer = false;
        items.get(1).myInvitationState = "pending";
        // Binding position 1 into position 0's holder imitates recycling.
        adapter.onBindViewHolder(recycled, 1);
        // getCreatedFromResId gives the drawable resource the background was created from.
        assertEquals(R.drawable.list_selector_schedule_pending, shadowOf(recycled.itemView.getBackground()).getCreatedFromResId());
        adapter.onBindViewHolder(recycled, 0);
        assertEquals(R.drawable.list_selector_schedule, shadowOf(recycled.itemView.getBackground()).getCreatedFromResId());
    }

    /**
     * Reads the text of the TextView with that id inside a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
