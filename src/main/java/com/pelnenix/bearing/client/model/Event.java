/*
 * An immutable event value, plus one selected event shared by the whole process through a static
 * field. Screens, adapters and view models read it with getSelectedEvent. It is null until
 * setSelectedEvent is called, and again after the process restarts, so each caller handles a null
 * event.
 */
package com.pelnenix.bearing.client.model;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * An event of the guide. The event list that selects one is not part of this project: it
 * constructs the event and calls setSelectedEvent.
 */
public class Event {

    private static Event selectedEvent;

    private final String oid;
    private final Date startDatetime;
    private final Date endDatetime;
    private final TimeZone timeZone;

    public Event(String oid, Date startDatetime, Date endDatetime, TimeZone timeZone) {
        this.oid = oid;
        this.startDatetime = startDatetime;
        this.endDatetime = endDatetime;
        this.timeZone = timeZone;
    }

    public static Event getSelectedEvent() {
        return selectedEvent;
    }

    public static void setSelectedEvent(Event event) {
        selectedEvent = event;
    }

    /**
     * @return the selected event's oid, or an empty string when no event is selected
     */
    public static String getSelectedEventOid() {
        return selectedEvent == null ? "" : selectedEvent.getOid();
    }

    public String getOid() {
        return oid;
    }

    public Date getStartDatetime() {
        return startDatetime;
    }

    public Date getEndDatetime() {
        return endDatetime;
    }

    /**
     * The event's own time zone.
     */
    public TimeZone getTimeZone() {
        // The zone may be null, since the constructor accepts any value. isTimeZoneDisplayEnabled
        // treats a null zone as no zone display.
        return timeZone;
    }

    /**
     * @return a new calendar in the default time zone, set to the event's start
     */
    public Calendar getStartCalendar() {
        Calendar calendar = Calendar.getInstance();
        // A Date is an instant, so the calendar's fields give the event start as wall time in the
        // device's zone, not in the event's zone.
        calendar.setTime(startDatetime);
        return calendar;
    }
}
