/*
 * Loads the date rows for the schedule spinner and reshapes them around the event's own days.
 * loadDateRangeData queries spinnerUri on the IO dispatcher, passes the cursor through
 * setupCursorWithEventRange, and hands the result to deliverResult on the main thread.
 * deliverResult closes the cursor being replaced. A schedule-items broadcast or a content change
 * forces a reload only when User.getInstance().ident differs from the ident recorded at the last
 * load. Schedule supplies the dates provider as the query source and the schedule items provider
 * as the observed Uri.
 */
package com.pelnenix.bearing.client.eventguide.schedule.viewmodel

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import androidx.annotation.UiThread
import androidx.lifecycle.ObservedViewModel
import androidx.lifecycle.viewModelScope
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.eventguide.schedule.model.ScheduleDateContentProvider
import com.pelnenix.bearing.client.eventguide.schedule.model.ScheduleItemContentProvider
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.Language
import com.pelnenix.bearing.client.model.TimeZoneDisplay
import com.pelnenix.bearing.client.model.User
import com.pelnenix.util.getStringOrEmpty
import com.pelnenix.util.coroutines.Dispatchers
import java.util.Calendar
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTimeZone
import org.joda.time.Days
import org.joda.time.LocalDate

//region ScheduleDateSpinnerViewModel
sealed class ScheduleDateSpinnerViewModel private constructor(
    internal val event: Event,
    internal val spinnerUri: Uri,
    observedUri: Uri
) : ObservedViewModel<Cursor>(observedUri) {

    /**
     * Holds the user ident recorded at the last load. It starts empty, so a content change before
     * any load forces one unless the current ident is also empty.
     */
    private var userIdent = ""

//region Load Data
    fun loadDateRangeData(forceReload: Boolean) {
        // Cached data is delivered again unless there is none yet, reloading on content change is
        // enabled, a change has been flagged, or the caller forces it.
        if (shouldReload(forceReload)) {
            // The flag is cleared and the ident recorded before the query is launched, so
            // onContentChanged compares against the user of this load.
            contentChanged = false
            userIdent = User.getInstance().ident
            viewModelScope.launch(Dispatchers.IO) {
                val cursor = ApplicationDelegate.getContext().contentResolver
                    .query(spinnerUri, null, null, null, null)
                val result = setupCursorWithEventRange(cursor, event)
                withContext(Main) { deliverResult(result) }
            }
        } else {
            deliverResult(data)
        }
    }
//endregion

//region Response
    @UiThread
    override fun deliverResult(result: Cursor?) {
        // The old cursor is closed only when it is a different object and still open, so
        // delivering the same cursor again keeps it usable; the close is launched on IO rather
        // than done inline.
        data
            ?.takeIf { result != it && it.isClosed.not() }
            ?.let { viewModelScope.launch(Dispatchers.IO) { it.close() } }
        super.deliverResult(result)
    }

    override fun onBroadcastReceived(context: Context, intent: Intent) {
        super.onBroadcastReceived(context, intent)
        onContentChanged()
    }

    override fun onContentChanged() {
        super.onContentChanged()
        // Content changes for the same user do not reload here; only a different ident forces
        // loadDateRangeData.
        if (User.getInstance().ident != userIdent) {
            loadDateRangeData(true)
        }
    }

    private fun shouldReload(forceReload: Boolean) =
        data == null ||
                enableReloadWhenContentChanged ||
                contentChanged ||
                forceReload
//endregion

//region Lifecycle
    override fun getBroadcastIntentFilter(): IntentFilter =
        IntentFilter("com.pelnenix.schedule.scheduleItemsChanged")

    override fun onCleared() {
        super.onCleared()
        // The last delivered cursor is closed inline on the calling thread unless it is already
        // closed.
        data?.takeUnless { it.isClosed }?.close()
    }
//endregion

//region Schedule
    /**
     * The schedule screen's spinner: the event's days from the dates provider, marked changed
     * when the event's schedule items change.
     */
    class Schedule(event: Event) : ScheduleDateSpinnerViewModel(
        event,
        ScheduleDateContentProvider.getUri(event.oid).build(),
        ScheduleItemContentProvider.getUri(event.oid).build()
    )
//endregion

//region Companion
    internal companion object {
        //region Setup spinner cursor
        @JvmStatic
        fun setupCursorWithEventRange(cursor: Cursor?, event: Event): Cursor {
            // Counts the calendar days the event touches in the preferred time zone, with both
            // ends included. A start and end on the same local day give 1, and an end six days
            // after the start gives 7.
            val eventDayRange = with(DateTimeZone.forTimeZone(TimeZoneDisplay.getPreferredTimeZone(event))) {
                val startDate = LocalDate(event.startDatetime, this)
                val endDate = LocalDate(event.endDatetime, this)
                Days.daysBetween(startDate, endDate).days + 1
            }

            return when {
                // For events of at most seven days, one generated row is made per day. The queried
                // before-event marker is kept only if it is the first row, and the after-event
                // marker only if it is the last row. For longer events, the queried cursor is kept
                // when it has rows.
                cursor != null && eventDayRange <= 7 -> {
                    val beforeEventString =
                        ApplicationDelegate.getContext().getString(R.string.schedule_schedule_before_event)
                    val afterEventString =
                        ApplicationDelegate.getContext().getString(R.string.schedule_schedule_after_event)

                    val availabilitySpinnerDates = mutableListOf<String>()
                    if (cursor.count > 0
                        && cursor.moveToFirst()
                        && beforeEventString == cursor.getStringOrEmpty("display_text")
                    ) {
                        availabilitySpinnerDates.add(beforeEventString)
                    }
                    if (cursor.count > 0
                        && cursor.moveToLast()
                        && afterEventString == cursor.getStringOrEmpty("display_text")
                    ) {
                        availabilitySpinnerDates.add(afterEventString)
                    }
                    // The queried rows are replaced by generated ones, so the query is closed here.
                    cursor.close()

                    // _id values run from 0 in row order. With a before-event row and a three-day
                    // event, the ids are 0 to 3, and an after-event row takes 4.
                    var counter = 0
                    MatrixCursor(arrayOf("_id", "display_text"))
                        .apply {
                            if (availabilitySpinnerDates.contains(beforeEventString)) {
                                addRow(arrayOf(counter++, beforeEventString))
                            }

                            // Each day's key comes from stepping one Calendar forward a day at a
                            // time from the offset start, so Calendar.add carries month and year
                            // boundaries.
                            TimeZoneDisplay.applyTimeZoneOffset(event.startCalendar, event)
                                .let { startCalendar ->
                                    repeat(eventDayRange) {
                                        addRow(
                                            arrayOf(
                                                counter++,
                                                startCalendar.formatAsDateKey()
                                            )
                                        )
                                        startCalendar.add(Calendar.DAY_OF_MONTH, 1)
                                    }
                                }

                            if (availabilitySpinnerDates.contains(afterEventString)) {
                                addRow(arrayOf(counter, afterEventString))
                            }
                        }
                }
                cursor != null && cursor.count > 0 -> cursor
                else -> {
                    // This is reached with a null cursor, or with an event longer than seven days
                    // whose query returned no rows. The spinner then gets a single row with _id 1
                    // for the start day instead of being empty.
                    cursor?.close()
                    MatrixCursor(arrayOf("_id", "display_text"))
                        .apply {
                            addRow(
                                arrayOf(
                                    1,
                                    TimeZoneDisplay.applyTimeZoneOffset(event.startCalendar, event)
                                        .formatAsDateKey()
                                )
                            )
                        }
                }
            }
        }
        //endregion

//region Date
        private const val DATE_KEY_FORMAT = "%d %02d %02d %d"
        /**
         * Produces the key that DateSpinnerAdapter.PATTERN parses. Month 0-11 is shifted to 1-12
         * and zero-padded, so month 0 becomes "01". DAY_OF_WEEK 1-7, with Sunday as 1, becomes
         * 0-6, so a Sunday key ends in 0 and a Saturday key in 6.
         */
        internal fun Calendar.formatAsDateKey() =
            String.format(
                Language.getDefaultLocale(), DATE_KEY_FORMAT,
                /* year = */ get(Calendar.YEAR),
                /* month = */ get(Calendar.MONTH) + 1, // 0-11
                /* dayOfMonth = */ get(Calendar.DAY_OF_MONTH),
                /* dayOfWeek = */ get(Calendar.DAY_OF_WEEK) - 1 // subtract 1 to get range = 0-6
            )
//endregion
    }

//endregion
}
//endregion
