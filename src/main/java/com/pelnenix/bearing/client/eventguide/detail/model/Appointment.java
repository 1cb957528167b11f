/*
 * The user's role and invitation state are mapped to a numeric hint, with checks in priority
 * order: hosting first, then editability, then the user's own invitation state.
 */
package com.pelnenix.bearing.client.eventguide.detail.model;

import com.pelnenix.bearing.client.model.ScheduleItemInvitee;

public final class Appointment {

    private Appointment() {
    }

    /**
     * @return 1 when the user hosts it, 2 when the user hosts it and every invitee declined, 3
     * for an invitee whose invitation is pending, 4 for one who accepted it, else 0 (also for an
     * appointment the user can edit but does not host)
     */
    public static int getAppointmentStatusHint(int numOfNoneDeclinedSent, boolean isHost, boolean canBeEdited,
                                               ScheduleItemInvitee.State invitationState) {
        if (isHost) {
            // For example, a host with 2 invitees not declined gets 1, and a host whose
            // numOfNoneDeclinedSent is 0 gets 2.
            return numOfNoneDeclinedSent > 0 ? 1 : 2;
        }
        if (canBeEdited) {
            return 0;
        }
        if (invitationState == ScheduleItemInvitee.State.PENDING) {
            return 3;
        }
        // A null or DECLINED state falls through to 0.
        return invitationState == ScheduleItemInvitee.State.ACCEPTED ? 4 : 0;
    }
}
