/*
 * A public, mutable holder for one schedule row. It is built by reading each column by name from a
 * cursor that is already positioned on the row. ScheduleActivity creates one per row of the day,
 * and the list adapter reads startDateTime from them to group headers. Integer and flag columns
 * that the cursor lacks read as 0 and false. getCapacityStatus turns the capacity text into a
 * numeric status.
 */
package com.pelnenix.bearing.client.eventguide.schedule.viewmodel;

import android.database.Cursor;

import com.pelnenix.bearing.client.model.User;

import static com.pelnenix.util.CursorExtensionsKt.getStringOrNull;

/**
 * One row of the schedule list: a session (activityOid set) or an appointment (only
 * scheduleItemOid set). It is filled from a schedule row whose columns are named as its fields;
 * times are event-local "yyyy-MM-dd'T'HH:mm:ss" and flags are 0 or 1.
 */
public class ScheduleListItemData {
    public String name;
    public String location;
    public String track;
    public String trackColor;
    public String startDateTime;
    public String endDateTime;
    public String assetUrl;
    public String iconName;
    public String activityOid;
    public String scheduleItemOid;
    public String appointmentType;
    public String myInvitationState;
    /** "limited", "full" or "closed"; anything else has no limit. */
    public String capacityType;
    public int numOfNoneDeclinedSent;
    public int numOfInviteesSent;
    public boolean isEditable;
    public boolean isOrganizer;
    public boolean isProcessingUserAction;
    public boolean isReservationPending;
    public boolean isScheduled;

    /**
     * The cursor must already be on a row; this constructor reads it but never moves it.
     */
    public ScheduleListItemData(Cursor row) {
        name = getStringOrNull(row, "name");
        location = getStringOrNull(row, "location");
        track = getStringOrNull(row, "track");
        trackColor = getStringOrNull(row, "trackColor");
        startDateTime = getStringOrNull(row, "startDateTime");
        endDateTime = getStringOrNull(row, "endDateTime");
        assetUrl = getStringOrNull(row, "assetUrl");
        iconName = getStringOrNull(row, "iconName");
        activityOid = getStringOrNull(row, "activityOid");
        scheduleItemOid = getStringOrNull(row, "scheduleItemOid");
        appointmentType = getStringOrNull(row, "appointmentType");
        myInvitationState = getStringOrNull(row, "myInvitationState");
        capacityType = getStringOrNull(row, "capacityType");
        numOfNoneDeclinedSent = getInt(row, "numOfNoneDeclinedSent");
        numOfInviteesSent = getInt(row, "numOfInviteesSent");
        // Any nonzero value counts as true, so 2 gives true. A missing column gives false.
        isEditable = getInt(row, "isEditable") != 0;
        isOrganizer = getInt(row, "isOrganizer") != 0;
        isProcessingUserAction = getInt(row, "isProcessingUserAction") != 0;
        isReservationPending = getInt(row, "isReservationPending") != 0;
        isScheduled = getInt(row, "isScheduled") != 0;
    }

    /**
     * @return 0 when no limit applies (or limits are overridden), 1 when full, 2 when seats are
     * limited, 5 when closed
     */
    public int getCapacityStatus(boolean overrideSessionLimits, User user) {
        // overrideSessionLimits wins over every capacity type.
        if (overrideSessionLimits || capacityType == null) {
            return 0;
        }
        // The match is case-sensitive: "Full" falls to the default and gives 0.
        switch (capacityType) {
            case "full":
                return 1;
            case "limited":
                return 2;
            case "closed":
                return 5;
            default:
                return 0;
        }
    }

    private static int getInt(Cursor row, String column) {
        int index = row.getColumnIndex(column);
        // getColumnIndex returns -1 for a column the cursor lacks, which yields 0 here instead of
        // an exception.
        return index < 0 ? 0 : row.getInt(index);
    }
}
