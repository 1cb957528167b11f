/*
 * Helpers for turning date text into Calendars and back, and for comparing calendar days. They
 * tolerate null: null or unparsable input yields null, an empty string or false rather than an
 * exception.
 */
package com.pelnenix.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DateUtility {

    private DateUtility() {
    }

    /**
     * @return the parsed instant in a calendar of the format's time zone, or null when the text is
     * null or does not parse
     */
    public static Calendar parseDate(String text, SimpleDateFormat format) {
        if (text == null) {
            return null;
        }
        try {
            // The calendar takes the format's zone, so its fields read back as they appear in the
            // text; "09:00" parsed in New York gives HOUR_OF_DAY 9.
            Calendar calendar = Calendar.getInstance(format.getTimeZone());
            calendar.setTime(format.parse(text));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * @return the formatted calendar, or an empty string for null
     */
    public static String formatDate(Calendar calendar, SimpleDateFormat format) {
        return calendar == null ? "" : format.format(calendar.getTime());
    }

    /**
     * @return true when both are set and fall on the same day of the first one's time zone
     */
    public static boolean isSameDay(Calendar first, Calendar second) {
        if (first == null || second == null) {
            return false;
        }
        // Expressing the second instant in the first one's zone keeps the comparison fair. For
        // example, 23:00 in New York and 04:00 UTC the next day are the same instant, so both read
        // the same New York day.
        Calendar other = Calendar.getInstance(first.getTimeZone());
        other.setTimeInMillis(second.getTimeInMillis());
        // Checking YEAR together with DAY_OF_YEAR keeps day 1 of one year from matching day 1 of
        // another.
        return first.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }
}
