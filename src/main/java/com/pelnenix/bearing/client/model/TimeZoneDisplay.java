/*
 * An EVENT or LOCAL choice is stored per event in the time_zone_display preferences, keyed by
 * event oid, and decides the zone times are shown in. applyTimeZoneOffset turns an instant into a
 * calendar whose default-zone fields spell the wall time in that zone, for code that reads or
 * formats in the default zone. getTimeZoneDisplayType and setTimeZoneDisplayType share the same
 * key, which is the event's oid.
 */
package com.pelnenix.bearing.client.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.bearing.client.ApplicationDelegate;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Which time zone an event's times are shown in: the event's own, or the device's (LOCAL). The
 * choice is kept per event in the app's shared preferences.
 */
public final class TimeZoneDisplay {

    public enum DisplayType { EVENT, LOCAL }

    private TimeZoneDisplay() {
    }

    /**
     * @return null without an event; the device's zone when the event is shown in local time;
     * otherwise the event's own zone
     */
    public static TimeZone getPreferredTimeZone(Event event) {
        if (event == null) {
            return null;
        }
        return getTimeZoneDisplayType(event.getOid()) == DisplayType.LOCAL ? TimeZone.getDefault() : event.getTimeZone();
    }

    /**
     * @return a new calendar whose fields, read in the default time zone, show the wall time that
     * the given instant has in the event's preferred time zone
     */
    public static Calendar applyTimeZoneOffset(Calendar calendar, Event event) {
        TimeZone zone = getPreferredTimeZone(event);
        if (zone == null) {
            return calendar;
        }
        Calendar wall = Calendar.getInstance(zone);
        // For example, take an instant of 14:00 UTC and an event zone of UTC-5. wall reads 09:00,
        // and result is then set to 09:00 in the device's zone.
        wall.setTimeInMillis(calendar.getTimeInMillis());
        Calendar result = Calendar.getInstance();
        // clear drops the current time first, so no field of now leaks into the result.
        result.clear();
        result.set(wall.get(Calendar.YEAR), wall.get(Calendar.MONTH), wall.get(Calendar.DAY_OF_MONTH),
                wall.get(Calendar.HOUR_OF_DAY), wall.get(Calendar.MINUTE), wall.get(Calendar.SECOND));
        // set(year, month, day, hour, minute, second) leaves milliseconds untouched, so they are
        // copied separately.
        result.set(Calendar.MILLISECOND, wall.get(Calendar.MILLISECOND));
        return result;
    }

    public static DisplayType getTimeZoneDisplayType(String eventOid) {
        // An oid with no stored value reads as EVENT. A stored string that is not a DisplayType
        // name makes valueOf throw IllegalArgumentException.
        return DisplayType.valueOf(preferences().getString(eventOid, DisplayType.EVENT.name()));
    }

    public static void setTimeZoneDisplayType(String eventOid, DisplayType displayType) {
        // apply writes to disk in the background, but the next getTimeZoneDisplayType already sees
        // the new value in memory.
        preferences().edit().putString(eventOid, displayType.name()).apply();
    }

    public static boolean isTimeZoneDisplayEnabled(Event event) {
        // This is true for any event that has a zone, whatever the display choice is.
        return event != null && event.getTimeZone() != null;
    }

    private static SharedPreferences preferences() {
        return ApplicationDelegate.getContext().getSharedPreferences("time_zone_display", Context.MODE_PRIVATE);
    }
}
