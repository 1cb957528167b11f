package com.pelnenix.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Keeps a single crash report file in the app's files directory and offers to share it through a
 * chooser.
 */
public class CrashReporter {

    private static CrashReporter instance = null;

    /**
     * Returns a CrashReporter instance.
     *
     * @return a CrashReporter instance.
     */
    public static CrashReporter getInstance() {
        if (instance == null) {
            // Created on first use.
            instance = new CrashReporter();
        }
        return instance;
    }

    /**
     * Saves the exception provided to disk.
     *
     * @param throwable The exception that caused the crash.
     */
    public void saveCrashReportToFile(Throwable throwable) {
        //Get our strings for the info that we want to include in the bug report
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        // The date is formatted in UTC, with the zone name printed by z, so reports from any
        // device use one clock.
        TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
        dateFormat.setTimeZone(utcTimeZone);
        String crashDate = "CC App Crash Date: " + dateFormat.format(Calendar.getInstance(utcTimeZone).getTime());
        String ccAppOid = "CC App Oid: " + ApplicationDelegate.getContext().getString(R.string.cc_application_oid);
        String ccBuildEnv = "CC Build Environment: " + ApplicationDelegate.getContext().getString(R.string.cc_environment);
        final String ccBuildSha = "CC Build Sha: " + ErrorTracker.loadBuildVersionFromBundle(ApplicationDelegate.getContext());
        String ccReleaseVersion = "CC Release Version: " + ApplicationDelegate.getContext().getString(R.string.cc_release_version);
        // This line is built even when no event is selected, but it is written only when the oid
        // is non-empty.
        String ccEventOid = "CC Event Oid: " + Event.getSelectedEventOid();

        //Get ready for making our file.
        File crashReportFile = getCrashFile();

        //If a crash report already exists, delete it.
        if (crashReportFile.exists()) {
            // Only the latest crash is kept; each save replaces the previous file.
            crashReportFile.delete();
        }

        //If the parent directory has not been created, create it.
        if (crashReportFile.getParentFile() != null && !crashReportFile.getParentFile().exists()) {
            // The mkdirs result is not checked; a failure shows up as the IOException below, which
            // leaves no report.
            crashReportFile.getParentFile().mkdirs();
        }

        //Create the file
        try {
            crashReportFile.createNewFile();

            PrintWriter crashWriter = new PrintWriter(crashReportFile);

            //Write our crash report info to the file
            crashWriter.println(crashDate);
            crashWriter.println(ccAppOid);
            crashWriter.println(ccBuildEnv);
            crashWriter.println(ccBuildSha);
            crashWriter.println(ccReleaseVersion);

            if (!TextUtils.isEmpty(Event.getSelectedEventOid())) {
                crashWriter.println(ccEventOid);
            }

            // println adds its own line break, so this leaves blank lines between the header and
            // the stack trace.
            crashWriter.println("\n\n");

            //Write the stack trace to the file
            throwable.printStackTrace(crashWriter);

            crashWriter.close();
        } catch (IOException e) {
            //Nothing we can do in this case.
        }
    }

    public boolean crashReportExists() {
        return this.getCrashFile().exists();
    }

    /**
     * Gets the crash report File object.
     *
     * @return the crash report File.
     */
    @NonNull
    private File getCrashFile() {
        // The fixed name in filesDir is shared by save, crashReportExists and the email
        // attachment.
        return new File(ApplicationDelegate.getContext().getFilesDir(), "crash_report.txt");
    }

    public void sendCrashReportViaEmail() {
        Context context = ApplicationDelegate.getContext();
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{this.getEmailRecipient()});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.getCrashReportEmailSubject());
        emailIntent.putExtra(Intent.EXTRA_TEXT, this.getCrashReportEmailBody());
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the receiving app open the FileProvider URI attached below.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File crashFile = this.getCrashFile();
        if (crashFile.exists()) {
            // getUriForFile throws IllegalArgumentException unless the provider for this authority
            // is set up to share files under filesDir.
            Uri uri = FileProvider.getUriForFile(context, "com.pelnenix.appdX9kyvk0Y0.file.provider", crashFile);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        // If no activity can be started, a toast is shown instead of crashing. The chooser is
        // started from the application context, so it needs a new task too.
        try {
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.universal_action_chooser))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, R.string.no_email_app_toast, Toast.LENGTH_SHORT).show();
        }
    }

    protected String getEmailRecipient() {
        String recipient;
        // App-level admins get the report at their own display email; everyone else gets the fixed
        // support address.
        if (User.getInstance().isAdminAtAppLevel()) {
            recipient = User.getInstance().getDisplayEmail();
        } else {
            recipient = "crash-reports@support.example";
        }
        return recipient;
    }

    protected String getCrashReportEmailSubject() {
        String appName = ApplicationDelegate.getContext().getString(R.string.app_display_name);
        return ApplicationDelegate.getContext().getString(R.string.crash_report_email_subject, appName);
    }

    protected String getCrashReportEmailBody() {
        String appName = ApplicationDelegate.getContext().getString(R.string.app_display_name);
        return ApplicationDelegate.getContext().getString(R.string.crash_report_email_body, appName);
    }

}
