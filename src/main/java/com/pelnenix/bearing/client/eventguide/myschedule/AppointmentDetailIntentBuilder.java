package com.pelnenix.bearing.client.eventguide.myschedule;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelnenix.bearing.client.model.Event;

/**
 * Builds the intent that opens an appointment's detail screen, which lives outside this project:
 * a view intent for this app's package that carries the appointment.
 */
public class AppointmentDetailIntentBuilder {

    private final Event event;
    private final String scheduleItemOid;
    private final String name;
    private final String appointmentType;

    public AppointmentDetailIntentBuilder(Event event, String scheduleItemOid, String name, String appointmentType) {
        this.event = event;
        this.scheduleItemOid = scheduleItemOid;
        this.name = name;
        this.appointmentType = appointmentType;
    }

    public Intent build(Context context) {
        Uri uri = Uri.parse("nx://appointment").buildUpon()
                .appendQueryParameter("eventOid", event == null ? "" : event.getOid())
                .appendQueryParameter("oid", scheduleItemOid).build();
        // setPackage limits resolution to activities of the calling app, so another app's handler
        // for this scheme is never chosen.
        return new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName())
                .putExtra("name", name)
                .putExtra("appointmentType", appointmentType);
    }
}
