/*
 * The event-scoped base is pointed at the schedule_dates view under its own authority and path.
 * Because the rows come from a view, a write through this provider reaches SQLite as a write to a
 * view.
 */
package com.pelnenix.bearing.client.eventguide.schedule.model;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.eventguide.model.EventBasedContentProvider;

/**
 * Event-scoped, read-only provider over the schedule_dates view: one row per day that has
 * schedule items, its display_text the date key "yyyy MM dd w".
 */
public final class ScheduleDateContentProvider extends EventBasedContentProvider {

    public static Uri.Builder getUri(@NonNull String eventOid) {
        return EventBasedContentProvider.getUri("com.pelnenix.appdX9kyvk0Y0.scheduledates.provider", eventOid, "scheduleDates");
    }

    @Override
    public String getTableName() {
        return "schedule_dates";
    }

    @Override
    public String getOidColumn() {
        // _id here is MIN(_id) of a day's items. For example, .../scheduleDates/15 selects the day
        // whose first item has _id 15.
        return "_id";
    }
}
