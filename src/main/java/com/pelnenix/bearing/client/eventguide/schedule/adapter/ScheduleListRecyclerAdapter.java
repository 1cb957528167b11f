/*
 * One day's schedule items are held in a fixed list. For section headers, each stored start time
 * is parsed in the selected event's zone and formatted as a clock time. A row's header kind
 * depends on whether its start string equals the previous row's, so equal times group under one
 * header only when the list is sorted by start time. The listener is passed unchanged to every
 * view holder.
 */
package com.pelnenix.bearing.client.eventguide.schedule.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.schedule.view.ScheduleListItemViewHolder;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.ScheduleListItemData;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.util.date.DateUtility;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The schedule rows of one day. Rows that start at the same time share a section header that
 * shows that time; the first row also carries the time zone header.
 */
public class ScheduleListRecyclerAdapter extends RecyclerView.Adapter<ScheduleListItemViewHolder> {

    /**
     * ScheduleActivity implements this by writing isScheduled for the activity and rebuilding the
     * day's list.
     */
    public interface OnToggleListener {
        void onChange(int position, String activityOid, boolean scheduled, boolean limited);
    }

    private final List<ScheduleListItemData> items;
    private final OnToggleListener onToggleListener;
    /** Item times are kept in the event's own time zone. */
    private final SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    /**
     * This format keeps the device's locale and default time zone, while parseFormat takes the
     * event's zone.
     */
    private final SimpleDateFormat displayFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());

    public ScheduleListRecyclerAdapter(List<ScheduleListItemData> items, OnToggleListener onToggleListener) {
        this.items = items;
        this.onToggleListener = onToggleListener;
        // The selected event is read once, at construction. Without one, parseFormat stays in the
        // device's zone.
        Event event = Event.getSelectedEvent();
        if (event != null) {
            parseFormat.setTimeZone(event.getTimeZone());
        }
    }

    @NonNull
    @Override
    public ScheduleListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ScheduleListItemViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_list_item, parent, false),
                "MMM d", onToggleListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ScheduleListItemViewHolder holder, int position) {
        ScheduleListItemData item = items.get(position);
        holder.bindItem(true, item, parseFormat, displayFormat, false, User.getInstance());
        // 0 opens the first section, 1 a later one, 2 continues the previous row's section.
        int headerIdentifier = position == 0 ? 0
                : TextUtils.equals(item.startDateTime, items.get(position - 1).startDateTime) ? 2 : 1;
        // For start times 10:00, 10:00, 11:00 the identifiers are 0, 2, 1. TextUtils.equals treats
        // two null start times as equal, so they share a header.
        holder.setupHeader(headerIdentifier,
                DateUtility.formatDate(DateUtility.parseDate(item.startDateTime, parseFormat), displayFormat));
        Event event = Event.getSelectedEvent();
        // Only row 0 sets up the time zone header, and only when an event is selected; every other
        // bind, including row 0 without an event, calls checkTimezoneHeader.
        if (position == 0 && event != null) {
            holder.setupTimezoneHeader(event.getTimeZone(), position);
        } else {
            holder.checkTimezoneHeader();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
