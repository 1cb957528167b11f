/*
 * A Schedule view model delivers a cursor of day rows, which fills the date spinner. Choosing a
 * day queries the items provider for that date and builds a fresh list adapter. Toggling an item
 * writes isScheduled through the provider, then reloads the day. A local broadcast flips the
 * event's time zone display and reloads the dates. Everything after the selected-event check
 * assumes event, spinner, list and viewModel are set, which is why onResume tests viewModel for
 * null.
 */
package com.pelnenix.bearing.client.eventguide.schedule.view;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.DateSpinnerAdapter;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleListRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.schedule.model.ScheduleItemContentProvider;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.ScheduleDateSpinnerViewModel;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.ScheduleListItemData;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.TimeZoneDisplay;
import com.pelnenix.util.CrashReporter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The selected event's schedule: a spinner of its days, today's (or the closest) selected, and
 * the list of the selected day's items. Without a selected event the screen stays empty.
 */
public class ScheduleActivity extends ComponentActivity implements ScheduleListRecyclerAdapter.OnToggleListener {

    private static final int MENU_SEND_CRASH_REPORT = 1;

    private Event event;
    /**
     * Built once from the event oid; every query and update on this screen targets it.
     */
    private Uri itemsUri;
    private Spinner spinner;
    private RecyclerView list;
    private DateSpinnerAdapter dateAdapter;
    private ScheduleDateSpinnerViewModel viewModel;

    /** The time zone header's adjust button: switches the event between event and local time. */
    private final BroadcastReceiver timeZoneAdjustReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The oid comes from the broadcast, not from this screen's event, so the preference
            // that changes belongs to the event the sender named.
            String eventOid = intent.getStringExtra("event_oid");
            // LOCAL flips to EVENT, and anything else flips to LOCAL. An event with no stored
            // choice reads as EVENT, so the first press picks LOCAL.
            TimeZoneDisplay.setTimeZoneDisplayType(eventOid,
                    TimeZoneDisplay.getTimeZoneDisplayType(eventOid) == TimeZoneDisplay.DisplayType.LOCAL
                            ? TimeZoneDisplay.DisplayType.EVENT : TimeZoneDisplay.DisplayType.LOCAL);
            viewModel.loadDateRangeData(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        event = Event.getSelectedEvent();
        // Without an event, all setup is skipped, so spinner, list, itemsUri and viewModel stay
        // null.
        if (event == null) {
            setContentView(new FrameLayout(this));
            return;
        }
        setContentView(R.layout.activity_schedule);
        itemsUri = ScheduleItemContentProvider.getUri(event.getOid()).build();
        spinner = findViewById(R.id.schedule_date_spinner);
        list = findViewById(R.id.schedule_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Picking a different day rebuilds the list for that position.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showDay(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The factory runs only when this activity has no Schedule yet. After a configuration
        // change, the retained instance is reused with the event it was created with.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new ScheduleDateSpinnerViewModel.Schedule(event);
            }
        }).get(ScheduleDateSpinnerViewModel.Schedule.class);
        // Each delivered cursor replaces the spinner's days. Observing with this owner stops
        // delivery once the activity is destroyed.
        viewModel.getLiveData().observe(this, this::showDates);
        // The receiver is registered from onCreate to onDestroy, not only while resumed, so a
        // press is handled even when the screen is in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(timeZoneAdjustReceiver,
                new IntentFilter("com.pelnenix.bearing.client.eventguide.scheduleTimeZoneDialog"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (viewModel != null) {
            // This runs on every return to the screen, including right after onCreate.
            viewModel.loadDateRangeData(false);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(timeZoneAdjustReceiver);
        super.onDestroy();
    }

    private void showDates(Cursor dates) {
        // Only the first cursor creates the adapter; later cursors are swapped into it, so the
        // spinner keeps the same adapter.
        if (dateAdapter == null) {
            dateAdapter = new DateSpinnerAdapter(this, dates);
            spinner.setAdapter(dateAdapter);
        } else {
            dateAdapter.swapCursor(dates);
        }
        // A negative position from getClosestPositionToDate is clamped to 0, the first day.
        spinner.setSelection(Math.max(0, dateAdapter.getClosestPositionToDate(event, Calendar.getInstance())));
        // showDay is called directly because onItemSelected does not fire when the new selection
        // equals the old one.
        showDay(spinner.getSelectedItemPosition());
    }

    private void showDay(int position) {
        List<ScheduleListItemData> items = new ArrayList<>();
        // The first 10 characters of startDateTime are its yyyy-MM-dd part, which is compared with
        // the day's lookup value. The provider adds the event filter. Sorting by startDateTime
        // then name keeps equal times next to each other, as the adapter's headers need.
        try (Cursor rows = getContentResolver().query(itemsUri, null, "substr(startDateTime, 1, 10) = ?",
                new String[]{dateAdapter.getDateLookupValue(position)}, "startDateTime, name")) {
            while (rows.moveToNext()) {
                items.add(new ScheduleListItemData(rows));
            }
        }
        // Each day gets a new adapter; the previous day's rows are dropped.
        list.setAdapter(new ScheduleListRecyclerAdapter(items, this));
    }

    @Override
    public void onChange(int position, String activityOid, boolean scheduled, boolean limited) {
        ContentValues values = new ContentValues();
        // The boolean is stored as 1 or 0, which is how ScheduleListItemData reads it back.
        values.put("isScheduled", scheduled);
        // The match is by activityOid within the event, so every row of that activity changes, and
        // appointment rows, whose activityOid is null, never match.
        getContentResolver().update(itemsUri, values, "activityOid = ?", new String[]{activityOid});
        // The list is rebuilt from the database, so the toggled state shown is the one that was
        // stored.
        showDay(spinner.getSelectedItemPosition());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SEND_CRASH_REPORT, Menu.NONE, R.string.menu_send_crash_report);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item is visible only while a saved crash report exists, and this is checked every
        // time the menu is prepared.
        menu.findItem(MENU_SEND_CRASH_REPORT).setVisible(CrashReporter.getInstance().crashReportExists());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SEND_CRASH_REPORT) {
            CrashReporter.getInstance().sendCrashReportViaEmail();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
