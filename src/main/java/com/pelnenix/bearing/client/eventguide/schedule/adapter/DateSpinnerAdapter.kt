/*
 * Turns cursor rows whose display_text is a date key (four-digit year, two-digit month, two-digit
 * day, weekday digit 0-6) into spinner labels, and maps between spinner positions and dates. Rows
 * holding the before-event or after-event strings are shown as they are and are never parsed.
 * setViewText formats each key for display and getDateLookupValue rewrites a row's key as year,
 * month and day joined by hyphens. getClosestPositionToDate searches a sorted set of the parsed
 * dates, which is built once per cursor and dropped by swapCursor when a different cursor arrives.
 */
package com.pelnenix.bearing.client.eventguide.schedule.adapter

import android.content.Context
import android.database.Cursor
import android.widget.SimpleCursorAdapter
import android.widget.TextView
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.Language
import com.pelnenix.bearing.client.model.TimeZoneDisplay
import com.pelnenix.util.CCLogger
import com.pelnenix.util.getStringOrNull
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Locale
import java.util.NavigableSet
import java.util.TreeSet
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * [SimpleCursorAdapter] for the schedule date spinner.
 */
class DateSpinnerAdapter(context: Context, cursor: Cursor) :
    SimpleCursorAdapter(
        context, R.layout.schedule_spinner, cursor, arrayOf("display_text"),
        intArrayOf(R.id.schedule_spinner_item), 0
    ) {

    /**
     * Cached sorted dates of the current cursor's rows. It is null until getClosestPositionToDate
     * first needs it, and it is reset whenever a different cursor is swapped in.
     */
    private var navigableSet: NavigableSet<Calendar>? = null

    init {
        setDropDownViewResource(R.layout.schedule_spinner_dropdown)
    }

    override fun setViewText(v: TextView, text: String) {
        var displayText = text
        // Only text that equals neither marker string reaches formatForDisplay; text there that is
        // not a date key is logged and shown unchanged.
        if (ApplicationDelegate.getContext().resources.getString(R.string.schedule_schedule_before_event) != text
            && ApplicationDelegate.getContext().resources.getString(R.string.schedule_schedule_after_event) != text
        ) {
            displayText = formatForDisplay(text)
        }
        super.setViewText(v, displayText)
    }

    fun getDateLookupValue(position: Int): String {
        val item = getItem(position) as Cursor
        val displayText = item.getStringOrNull("display_text")

        if (displayText != null) {
            // Only the first three groups are used, so the weekday digit is dropped. A row whose
            // text does not fully match, such as a marker string, returns its text unchanged, and
            // a null display_text returns an empty string.
            val matcher = PATTERN.matcher(displayText)
            if (matcher.matches()) {
                return String.format(
                    Language.getDefaultLocale(), "%s-%s-%s",
                    matcher.group(1),
                    matcher.group(2),
                    matcher.group(3)
                )
            }
            return displayText
        }

        return ""
    }

    fun getClosestPositionToDate(event: Event, date: Calendar): Int {
        if (count <= 0) {
            return -1
        }
        // This mutates the caller's Calendar to midnight, so it lines up with row dates, whose
        // time fields toCalendar also zeroes.
        date.set(Calendar.HOUR_OF_DAY, 0)
        date.set(Calendar.MINUTE, 0)
        date.set(Calendar.SECOND, 0)
        date.set(Calendar.MILLISECOND, 0)
        val dateWithTimeZoneOffset = TimeZoneDisplay.applyTimeZoneOffset(date, event)
        val itemsAsNavigableSet = getItemsAsNavigableSet(event)
        // The first row date on or after the target is chosen; when the target is later than every
        // row date, the last one is used instead.
        var ceiling = itemsAsNavigableSet.ceiling(dateWithTimeZoneOffset)
        if (ceiling == null) {
            ceiling = itemsAsNavigableSet.floor(dateWithTimeZoneOffset)
        }
        // The array comes from a TreeSet, so it is sorted ascending, which binarySearch needs. The
        // index counts date rows only, so a before-event first row moves the position by one.
        val index = Arrays.binarySearch(itemsAsNavigableSet.toTypedArray(), ceiling)
        val beforeEventString =
            ApplicationDelegate.getContext().getString(R.string.schedule_schedule_before_event)
        // Example: a binarySearch index of 2 with a before-event first row gives position 3. If no
        // row parsed as a date, the array is empty, the search returns -1, and -1 is returned
        // without a shift.
        return if (index >= 0
            && (getItem(0) as Cursor).getStringOrNull("display_text") == beforeEventString
        ) index + 1 else index
    }

    override fun swapCursor(c: Cursor?): Cursor? {
        // Passing the same cursor again keeps the cached dates; any other cursor, including null,
        // clears them so they are rebuilt from the new rows.
        if (c != cursor) {
            navigableSet = null
        }
        return super.swapCursor(c)
    }

    private fun getItemsAsNavigableSet(event: Event): NavigableSet<Calendar> {
        if (navigableSet != null) {
            return navigableSet!!
        }

        val beforeEventString =
            ApplicationDelegate.getContext().getString(R.string.schedule_schedule_before_event)
        val afterEventString =
            ApplicationDelegate.getContext().getString(R.string.schedule_schedule_after_event)

        // Rows whose text is null, a marker, or not a full PATTERN match are dropped. The TreeSet
        // orders the rest by time and keeps one entry when several rows parse to the same instant.
        val scheduleAvailabilitySpinnerDates = (0 until count).asSequence()
            .map { getItem(it) as Cursor }
            .map { it.getStringOrNull("display_text") }
            .map { displayText ->
                // Only date keys become calendars; the before/after entries are skipped
                when (displayText) {
                    null, beforeEventString, afterEventString -> null
                    else -> PATTERN.matcher(displayText)
                        .takeIf { it.matches() }
                        ?.let { toCalendar(it, Calendar.getInstance()) }
                }
            }
            .filterNotNull()

        navigableSet = TreeSet<Calendar>().apply {
            addAll(scheduleAvailabilitySpinnerDates.asIterable())
        }

        return navigableSet!!
    }

    companion object {
        /**
         * Group 1 is the year, group 2 the month 01-12, group 3 the day 01-31 and group 4 the
         * weekday 0-6. Callers use matches(), so the whole string must fit with no trailing text,
         * and day 31 is accepted for any month.
         */
        internal val PATTERN = Pattern.compile("^([0-9]{4}) (0[1-9]|1[012]) (0[1-9]|[12][0-9]|3[01]) ([0-6])")

        private fun formatForDisplay(text: String): String {

            val matcher = PATTERN.matcher(text)

            if (!matcher.matches()) {
                CCLogger.error(
                    "DateSpinnerAdapter", "formatForDisplay",
                    "Pattern " + PATTERN + " doesn't match text"
                )
                return text
            }

            // The label uses the device's default locale, while the date keys and
            // getDateLookupValue use Language.getDefaultLocale().
            val fmt = SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault())
            val cal = toCalendar(matcher, Calendar.getInstance())
            return cal?.let { fmt.format(it.time) } ?: text
        }

        /**
         * The month group is 1-based and Calendar.MONTH is 0-based, so "03" becomes 2. Time fields
         * are zeroed, so the result is midnight of that day in the calendar's own zone. It writes
         * into the passed calendar and returns it, or returns null when the calendar or any used
         * group is null.
         */
        internal fun toCalendar(matcher: Matcher, calendar: Calendar?): Calendar? {
            calendar?.let {
                matcher.group(1)?.let {
                    calendar.set(Calendar.YEAR, Integer.parseInt(it))
                    matcher.group(2)?.let {
                        calendar.set(Calendar.MONTH, Integer.parseInt(it) - 1)
                        matcher.group(3)?.let {
                            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(it))
                            calendar.set(Calendar.HOUR_OF_DAY, 0)
                            calendar.set(Calendar.MINUTE, 0)
                            calendar.set(Calendar.SECOND, 0)
                            calendar.set(Calendar.MILLISECOND, 0)
                            return calendar
                        }
                    }
                }
            }
            return null
        }
    }
}
