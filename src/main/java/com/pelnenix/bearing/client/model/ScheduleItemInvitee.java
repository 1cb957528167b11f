/*
 * The raw invitation text stored with schedule items is parsed here into the State enum. Unknown
 * text maps to null.
 */
package com.pelnenix.bearing.client.model;

import java.util.Locale;

/**
 * An invitee of an appointment.
 */
public class ScheduleItemInvitee {

    /**
     * The invitation state; its raw form is the lower-case name, e.g. "accepted".
     */
    public enum State {
        PENDING, ACCEPTED, DECLINED;

        /**
         * @return the state of the raw text, or null for null or unknown text
         */
        public static State from(String raw) {
            for (State state : values()) {
                // The comparison is exact against the lower-case name: "accepted" matches, while
                // "Accepted" and null do not. Locale.ROOT keeps the lower-casing the same under
                // every device locale.
                if (state.name().toLowerCase(Locale.ROOT).equals(raw)) {
                    return state;
                }
            }
            return null;
        }
    }
}
