/*
 * Binds one schedule row in a RecyclerView: a session or appointment with its name, location,
 * track colour, start and end times in the event's preferred time zone, an optional icon, a status
 * pill, and a schedule toggle or pending-reservation spinner. The adapter calls bindItem for a
 * position and may also call setupHeader, setupTimezoneHeader and checkTimezoneHeader to show or
 * hide the section header and time zone banner above the row. bindItem stores the item data that
 * onClick reads later. A click on the toggle is reported to the adapter's listener, and a click on
 * the row opens the session or appointment detail screen. The time zone adjust button does not act
 * itself; it sends a local broadcast carrying the event oid and the caller's identifier.
 */
package com.pelnenix.bearing.client.eventguide.schedule.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.detail.model.Appointment;
import com.pelnenix.bearing.client.eventguide.myschedule.AppointmentDetailIntentBuilder;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleListRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.ScheduleListItemData;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.TimeZoneDisplay;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.AccessibilityUtility;
import com.pelnenix.util.RGBColor;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.view.Circle;
import com.pelnenix.view.PillView;
import com.pelnenix.view.ScheduleToggleButton;
import com.pelnenix.view.StyledTintableImageView;
import com.pelnenix.view.util.ImageSource;
import com.cvent.oss.android.uicomponents.MultiRingedSpinner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Looks up its child views once in the constructor and rebinds them for each item, so every bind
 * step must overwrite or reset whatever a previous item left on a recycled row.
 */
public class ScheduleListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private View itemDetails;

    private View headerContainer;

    private TextView headerTitle;

    View timezoneContainer;

    private ImageView timezoneIcon;

    TextView timezoneHeader;

    private TextView timeZoneAdjustButton;

    TextView name;

    private TextView location;

    TextView track;

    private Circle circle;

    TextView startTime;

    TextView startDate;

    TextView endTime;

    TextView endDate;

    StyledTintableImageView icon;

    ScheduleToggleButton scheduleToggle;

    PillView scheduleItemPill;

    MultiRingedSpinner pendingReservation;

    /**
     * Receives toggle clicks; may be null, in which case toggle taps do nothing.
     */
    private ScheduleListRecyclerAdapter.OnToggleListener scheduleToggleListener;
    /**
     * Set by bindItem and read by onClick and the detail intent, so a click before the first bind
     * sees null.
     */
    private ScheduleListItemData itemData;
    /**
     * DateFormat pattern used for the date lines when a session spans more than one day.
     */
    private String multidayFormat;

    /**
     * Both the whole row and the toggle button send their clicks to this holder, and onClick tells
     * them apart by whether the clicked view is a ScheduleToggleButton.
     */
    public ScheduleListItemViewHolder(View view, String multidayFormat, ScheduleListRecyclerAdapter.OnToggleListener onToggleListener) {
        super(view);
        itemDetails = view.findViewById(R.id.item_details);
        headerContainer = view.findViewById(R.id.list_header_container);
        headerTitle = view.findViewById(R.id.list_header_title);
        timezoneContainer = view.findViewById(R.id.schedule_list_timezone_container);
        timezoneIcon = view.findViewById(R.id.schedule_list_timezone_icon);
        timezoneHeader = view.findViewById(R.id.schedule_list_timezone_prompt);
        timeZoneAdjustButton = view.findViewById(R.id.schedule_list_timezone_adjust_button);
        name = view.findViewById(R.id.list_name);
        location = view.findViewById(R.id.list_location);
        track = view.findViewById(R.id.list_track);
        circle = view.findViewById(R.id.list_track_circle);
        startTime = view.findViewById(R.id.list_start_time);
        startDate = view.findViewById(R.id.list_start_date);
        endTime = view.findViewById(R.id.list_end_time);
        endDate = view.findViewById(R.id.list_end_date);
        icon = view.findViewById(R.id.list_item_async_image);
        scheduleToggle = view.findViewById(R.id.list_add_schedule);
        scheduleToggle.setOnClickListener(this);
        scheduleItemPill = view.findViewById(R.id.schedule_item_pill_view);
        pendingReservation = view.findViewById(R.id.pending_action_spinner);
        // Gives the section header a fixed minimum height, which still applies when setupHeader
        // hides the title text.
        headerContainer.setMinimumHeight(view.getResources().getDimensionPixelSize(R.dimen.sectioned_list_header_height));
        view.setOnClickListener(this);
        this.multidayFormat = multidayFormat;
        this.scheduleToggleListener = onToggleListener;
    }

    /**
     * showActions decides whether the schedule toggle can appear, parseFormat reads the item's raw
     * start and end strings, and displayFormat renders times. displayFormat's time zone is
     * overwritten on every bind, so a formatter shared across rows always reflects the current
     * preference. With no selected event or no preferred time zone, only name, location, track and
     * colour are updated, and times, icon, pill and toggle keep what the previous bind set.
     */
    public void bindItem(boolean showActions, ScheduleListItemData itemData, SimpleDateFormat parseFormat,
                         SimpleDateFormat displayFormat, boolean overrideSessionLimits, @NonNull User user)
    {
        this.itemData = itemData;
        this.name.setText(itemData.name);
        this.location.setText(itemData.location);
        this.track.setText(itemData.track);

        String trackColor = itemData.trackColor;
        // An empty or missing track colour sets colour 0, so a recycled row does not keep the
        // previous item's colour.
        if (!TextUtils.isEmpty(trackColor)) {
            circle.setColor(RGBColor.colorFromString(trackColor));
        } else {
            circle.setColor(0);
        }

        // Update text views
        Event currentEvent = Event.getSelectedEvent();
        TimeZone displayTimeZone = TimeZoneDisplay.getPreferredTimeZone(currentEvent);

        if ( currentEvent != null && displayTimeZone != null ) {
            displayFormat.setTimeZone(displayTimeZone);
            Calendar sessionStartDate = DateUtility.parseDate(itemData.startDateTime, parseFormat);
            startTime.setText(DateUtility.formatDate(sessionStartDate, displayFormat));
            Calendar sessionEndDate = DateUtility.parseDate(itemData.endDateTime, parseFormat);
            endTime.setText(DateUtility.formatDate(sessionEndDate, displayFormat));

            // A session from 23:00 one day to 01:00 the next is not the same day, so both date
            // lines are filled and shown above the times. A same-day session hides them.
            if (!DateUtility.isSameDay(sessionStartDate, sessionEndDate)) {
                this.startDate.setText(DateFormat.format(multidayFormat, sessionStartDate));
                this.endDate.setText(DateFormat.format(multidayFormat, sessionEndDate));
                // Only startDate's visibility is checked, and the two date views are always
                // switched together, so endDate follows it.
                if (this.startDate.getVisibility() != View.VISIBLE) {
                    startDate.setVisibility(View.VISIBLE);
                    endDate.setVisibility(View.VISIBLE);
                }
            } else {
                if (this.startDate.getVisibility() != View.GONE) {
                    startDate.setVisibility(View.GONE);
                    endDate.setVisibility(View.GONE);
                }
            }

            ImageSource.Builder builder = new ImageSource.Builder();
            builder.assetUrl(itemData.assetUrl);

            // The icon name is added only when the feature flag is on. Whether the icon view is
            // shown depends on the asset URL alone.
            if (ApplicationSettings.isFeatureEnabled("schedule_icons")) {
                builder.iconName(itemData.iconName);
            }
            ImageSource imageSource = builder.build();

            if (imageSource.getAssetUrl() != null) {
                if (icon.getVisibility() != View.VISIBLE) {
                    icon.setVisibility(View.VISIBLE);
                }
                icon.setTintColorRes(R.color.list_section_header_base);
                icon.setImageSource(imageSource);
                icon.loadImage();
            } else {
                if (icon.getVisibility() != View.GONE) {
                    icon.setVisibility(View.GONE);
                }
            }

            Context context = ApplicationDelegate.getContext();
            String status;
            // The status text built here is used only in the spoken description, not on screen.
            int statusHint = Appointment.getAppointmentStatusHint(itemData.numOfNoneDeclinedSent, isAppointmentHost(itemData),
                    itemData.isEditable, ScheduleItemInvitee.State.from(itemData.myInvitationState));
            // 1 is the "host" status hint
            if (statusHint == 1) {
                status = context.getString(R.string.appointment_status_host);
            } else if (itemData.myInvitationState != null){
                status = itemData.myInvitationState + " invitation";
            } else {
                status = " ";
            }
            String description;
            // Picks the description format from the date visibility set just above, so multi-day
            // rows also read out both dates.
            if (startDate.getVisibility() == View.GONE) {
                description = context.getString(R.string.description_schedule_list_item_talkback_without_date, name.getText().toString(),
                        startTime.getText().toString(), endTime.getText().toString(), track.getText().toString(), location.getText().toString(), status);
            } else  {
                description = context.getString(R.string.description_schedule_list_item_talkback_with_date, name.getText().toString(),
                        startDate.getText().toString(), startTime.getText().toString(), endDate.getText().toString(), endTime.getText().toString(),
                        track.getText().toString(), location.getText().toString(), status);
            }
            if(!TextUtils.isEmpty(description)) {
                AccessibilityUtility.setContentDescription(itemDetails, description);
            }

            // Set pill & schedule/reservation indicator states for given item
            updatePillState(itemData, overrideSessionLimits, user);
            updateAccessoryImage(showActions, itemData, overrideSessionLimits, user);
        }
    }

    /**
     * identifier is not used for display here; it is passed on to the adjust button's broadcast.
     * The adjust button is considered only when time zone display is enabled for the event. It is
     * shown only when the device's default zone has different rules from eventTimeZoneToBeChecked.
     */
    public void setupTimezoneHeader(TimeZone eventTimeZoneToBeChecked, int identifier) {
        String timeZoneText = null;

        Event currentEvent = Event.getSelectedEvent();
        TimeZone displayTimeZone = TimeZoneDisplay.getPreferredTimeZone(currentEvent);

        if (currentEvent != null && displayTimeZone != null) {
            TimeZoneDisplay.DisplayType displayType = TimeZoneDisplay.getTimeZoneDisplayType(currentEvent.getOid());

            if ( displayType == TimeZoneDisplay.DisplayType.LOCAL ) {
                timeZoneText = timezoneHeader.getResources().getString(R.string.schedule_time_zone_local_label_title);
            } else {
                // The long display name follows daylight time at the current moment. A zone shows
                // its daylight name in summer and its standard name otherwise, even for sessions
                // in the other season.
                timeZoneText = timezoneHeader.getResources().getString(R.string.schedule_time_zone_label_title, displayTimeZone.getDisplayName(displayTimeZone.inDaylightTime(new Date()), TimeZone.LONG));
            }

            if ( TimeZoneDisplay.isTimeZoneDisplayEnabled(currentEvent) ) {
                // hasSameRules compares offsets and daylight rules, not IDs, so two differently
                // named zones with identical rules count as the same and the button is not shown.
                setupTimeZoneAdjustButton(!(TimeZone.getDefault().hasSameRules(eventTimeZoneToBeChecked)), currentEvent.getOid(), identifier);
            }

            timezoneContainer.setVisibility(View.VISIBLE);

            itemDetails.setFocusable(true);

            timezoneHeader.setText(timeZoneText);
            timezoneHeader.setFocusable(true);

            AccessibilityUtility.setContentDescription(timezoneHeader, timeZoneText);
        }
    }

    /**
     * A new click listener is attached on each call, capturing the latest eventOid and identifier.
     * When the flag is false, nothing here changes the button's current visibility.
     */
    private void setupTimeZoneAdjustButton(boolean shouldShowAdjustButtonBasedOnDefaultTimeZone, final String eventOid, final int identifier) {
        if (shouldShowAdjustButtonBasedOnDefaultTimeZone) {
            timeZoneAdjustButton.setVisibility(View.VISIBLE);

            CharSequence adjustText = ApplicationDelegate.getContext().getText(R.string.schedule_time_zone_adjust);
            timeZoneAdjustButton.setText(adjustText);

            AccessibilityUtility.setContentDescription(timeZoneAdjustButton, adjustText);
            AccessibilityUtility.setDoubleTapContent(timeZoneAdjustButton, timeZoneAdjustButton.getResources().getString(R.string.description_adjust_time_zone));

            timeZoneAdjustButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    // The id check confirms the click came from the adjust button, and an empty
                    // event oid sends nothing.
                    if (view.getId() == R.id.schedule_list_timezone_adjust_button && !TextUtils.isEmpty(eventOid)) {
                        Context context = view.getContext();
                        if (context != null) {
                            // The receiver of this action decides what dialog to show. This holder
                            // only supplies the event oid and the context identifier as extras.
                            Intent intent = new Intent("com.pelnenix.bearing.client.eventguide.scheduleTimeZoneDialog");
                            intent.putExtra("event_oid", eventOid);
                            intent.putExtra("context_identifier", identifier);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    }
                }
            });

            // Pack the time zone header chain
            ConstraintSet set = new ConstraintSet();
            set.clone((ConstraintLayout) timezoneContainer);
            // The chain's head is the icon, so packing it keeps icon, prompt and the now-visible
            // button grouped together instead of spread across the container.
            set.setHorizontalChainStyle(timezoneIcon.getId(), ConstraintSet.CHAIN_PACKED);
            set.applyTo((ConstraintLayout) timezoneContainer);
        }
    }

    /**
     * Hides the whole time zone banner when its prompt is visible. The prompt's own visibility is
     * left unchanged, so the same check holds on later calls.
     */
    public void checkTimezoneHeader() {
        if ( timezoneHeader.getVisibility() == View.VISIBLE) {
            timezoneContainer.setVisibility(View.GONE);
        }
    }

    public void setupHeader(int identifier, String title) {
        // 0 and 1 show the header, 2 hides it
        switch(identifier) {
            case 0:
            case 1:{
                headerContainer.setVisibility(View.VISIBLE);
                // An empty or null title hides only the title view while the header container
                // stays visible at its minimum height.
                if (TextUtils.isEmpty(title)) {
                    headerTitle.setVisibility(View.GONE);
                } else {
                    headerTitle.setText(title);
                    headerTitle.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 2: {
                headerContainer.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Builds and returns an intent to display a session or appointment view (depending on the item data).
     *
     * @param context the context in which to create an intent
     * @param itemData the object that contains the view information
     * @return the detail intent for the item
     */
    private Intent getDetailIntent(Context context, ScheduleListItemData itemData) {
        Intent intent;

        // An appointment with an oid and a name opens the appointment detail. Anything else,
        // including an appointment missing either value, goes through the activity detail URI
        // built from activityOid.
        if (isAppointment(itemData) && !TextUtils.isEmpty(itemData.scheduleItemOid) && !TextUtils.isEmpty(itemData.name)) {
            AppointmentDetailIntentBuilder builder = new AppointmentDetailIntentBuilder(Event.getSelectedEvent(), itemData.scheduleItemOid,
                    itemData.name, itemData.appointmentType);
            intent = builder.build(context);
        } else {
            String uri = Uri.parse("nx://detail").buildUpon()
                    .appendQueryParameter("tableName", "activities")
                    .appendQueryParameter("oid", itemData.activityOid).toString();
            intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, uri);
        }

        return intent;
    }

    /**
     * @return true if the passed item data represents an appointment, false if it represents a session
     */
    private boolean isAppointment(@NonNull ScheduleListItemData itemData) {
        // An item with both oids empty counts as a session, and one with an activityOid counts as
        // a session whatever its scheduleItemOid holds.
        return TextUtils.isEmpty(itemData.activityOid) && !TextUtils.isEmpty(itemData.scheduleItemOid);
    }

    /**
     * Hosting requires being the organizer of an appointment with at least one invitee sent. An
     * organizer who has sent no invitations is not treated as host.
     */
    private boolean isAppointmentHost(@NonNull ScheduleListItemData itemData) {
        if (!isAppointment(itemData)) {
            return false;
        }
        return itemData.isOrganizer && itemData.numOfInviteesSent > 0;
    }

    /**
     * Compared with getCapacityStatus: a status equal to this value gets a plain pill with no
     * capacity content.
     */
    private static final int defaultSessionLimit = 0;
    /**
     * A capacity status equal to this value hides the schedule toggle in updateAccessoryImage.
     */
    private static final int sessionCapacityClosed = 5;

    /**
     * Both session branches set the standard background, which clears the pending background an
     * appointment may have left on a recycled row.
     */
    private void updatePillState(@NonNull ScheduleListItemData itemData, boolean overrideSessionLimits, @NonNull User user) {
        PillView.PillState pillState;
        if (isAppointment(itemData)) {
            pillState = setCellStateForAppointment(itemData);
        } else {
            // getCapacityStatus is called twice with the same arguments, once for the comparison
            // and once for the pill.
            if (itemData.getCapacityStatus(overrideSessionLimits, user) != defaultSessionLimit) {
                // Sessions with a capacity status get a capacity pill and the default background.
                pillState = PillView.PillState.newInstanceWithSessionCapacity(itemData.getCapacityStatus(overrideSessionLimits, user));
                itemView.setBackgroundResource(R.drawable.list_selector_schedule);
            } else {
                pillState = new PillView.PillState();
                itemView.setBackgroundResource(R.drawable.list_selector_schedule);
            }
        }
        scheduleItemPill.setPillState(pillState);
    }

    /**
     * Sets the row background as a side effect and returns the pill for the status hint. The
     * pending background is used only for a non-host who cannot edit and whose invitation is
     * pending.
     */
    private PillView.PillState setCellStateForAppointment(@NonNull ScheduleListItemData itemData) {
        ScheduleItemInvitee.State invitationState = ScheduleItemInvitee.State.from(itemData.myInvitationState);
        boolean isUserTheHost = isAppointmentHost(itemData);
        boolean canBeEdited = itemData.isEditable;

        int statusHint = Appointment.getAppointmentStatusHint(itemData.numOfNoneDeclinedSent, isUserTheHost, canBeEdited, invitationState);

        int cellBackgroundDrawable;
        if (!isUserTheHost && !canBeEdited && invitationState == ScheduleItemInvitee.State.PENDING) {
            cellBackgroundDrawable = R.drawable.list_selector_schedule_pending;
        } else {
            cellBackgroundDrawable = R.drawable.list_selector_schedule;
        }
        itemView.setBackgroundResource(cellBackgroundDrawable);

        return newInstanceWithAppointmentStatusHint(statusHint);
    }

    /**
     * Starts from a known state, with the toggle visible and the spinner invisible, before hiding
     * or filling either. INVISIBLE rather than GONE keeps their space, so the row's text does not
     * shift between items.
     */
    private void updateAccessoryImage(boolean hasScheduleAndCapacityAccess,
                                      @Nullable ScheduleListItemData itemData, boolean overrideSessionLimits, @NonNull User user)
    {
        scheduleToggle.setVisibility(View.VISIBLE);
        pendingReservation.setVisibility(View.INVISIBLE);

        // Appointments, rows without actions and missing data never show the toggle.
        if (!hasScheduleAndCapacityAccess || itemData == null || isAppointment(itemData)) {
            scheduleToggle.setVisibility(View.INVISIBLE);
        } else {
            // Disabled while a user action is being processed, so repeated taps cannot send
            // another change for the same item.
            scheduleToggle.setEnabled(!itemData.isProcessingUserAction);

            int capacityStatus = itemData.getCapacityStatus(overrideSessionLimits, user);
            // Capacity status 1, the closed status or a pending reservation hides the toggle.
            // Otherwise its image is set and its state follows isScheduled.
            if (capacityStatus == 1 || capacityStatus == sessionCapacityClosed || itemData.isReservationPending) {
                scheduleToggle.setVisibility(View.INVISIBLE);
            } else {
                scheduleToggle.setImageResource(R.drawable.selector_list_schedule_add);
                scheduleToggle.setState(itemData.isScheduled);
            }

            // A pending reservation shows the spinner in the toggle's place, since the toggle was
            // made invisible above.
            if (itemData.isReservationPending) {
                pendingReservation.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The listener gets the row position, the activity oid, the requested new state (the
        // inverse of isScheduled) and whether capacityType is "limited". Rows without an activity
        // oid, such as appointments, and rows with no adapter position, for example while being
        // removed, send nothing.
        if (view instanceof ScheduleToggleButton) {
            if (scheduleToggleListener != null && (itemData != null && !TextUtils.isEmpty(itemData.activityOid) && getAdapterPosition() != RecyclerView.NO_POSITION)) {
                scheduleToggleListener.onChange(getAdapterPosition(), itemData.activityOid, !itemData.isScheduled,
                        "limited".equals(itemData.capacityType));
            }
        } else {
            // Clickable parent view - view details
            Context context = view.getContext();
            // Any other clicked view is the row itself, which starts the detail activity built
            // from the bound item.
            context.startActivity(getDetailIntent(context, itemData));
        }
    }

    /**
     * Hint 1 shows the host label, 2 shows all invitees declined with an alert colour and icon, 3
     * shows a pending invitation on the pending background, and 4 shows accepted with an icon. Any
     * other hint, such as 0, returns an empty default pill state.
     */
    protected static PillView.PillState newInstanceWithAppointmentStatusHint(int statusHint) {
        PillView.PillState pillState = new PillView.PillState();
        switch (statusHint) {
            case 1:
                pillState.textId(R.string.appointment_status_host);
                break;
            case 2:
                pillState.textId(R.string.appointment_status_all_invitees_declined);
                pillState.iconId(R.drawable.icon_declined);
                pillState.textColorId(R.color.pill_alert_text_color);
                break;
            case 3:
                pillState.textId(R.string.appointment_status_invitation_pending);
                pillState.backgroundId(R.drawable.bkg_pending_pill);
                break;
            case 4:
                pillState.textId(R.string.appointment_status_invitation_accepted);
                pillState.iconId(R.drawable.icon_accepted);
                break;
        }
        return pillState;
    }
}
