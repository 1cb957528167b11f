/*
 * The event-scoped base is bound to the schedule_items table, so ScheduleActivity's queries and
 * updates through getUri see only the selected event's rows.
 */
package com.pelnenix.bearing.client.eventguide.schedule.model;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.eventguide.model.EventBasedContentProvider;

/**
 * Event-scoped provider over the schedule_items table, whose columns are named as the fields of
 * ScheduleListItemData; item URIs end in the row's _id.
 */
public final class ScheduleItemContentProvider extends EventBasedContentProvider {

    public static Uri.Builder getUri(@NonNull String eventOid) {
        return EventBasedContentProvider.getUri("com.pelnenix.appdX9kyvk0Y0.scheduleitems.provider", eventOid, "scheduleItems");
    }

    @Override
    public String getTableName() {
        return "schedule_items";
    }

    @Override
    public String getOidColumn() {
        // With _id as the oid column, an insert at the list URI returns the new row id as the
        // URI's last segment, and an insert at an item URI sets _id explicitly.
        return "_id";
    }
}
