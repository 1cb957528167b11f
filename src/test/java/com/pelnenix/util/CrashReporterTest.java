/*
 * Exercises the CrashReporter singleton end to end. Two reports are saved back to back under a
 * selected event, and the stored file must hold only the later one with the build and event
 * header. Sending must then start a chooser whose wrapped email intent carries the address, the
 * subject and a file-provider content URI to that file.
 */
package com.pelnenix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.pelnenix.bearing.client.model.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    @Test
    public void savesTheLatestReportAndSendsItAttached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CrashReporter reporter = CrashReporter.getInstance();
        assertFalse(reporter.crashReportExists());
        // The event Oid in the report header comes from the selected event, so it is set before
        // saving.
        Event.setSelectedEvent(new Event("E1", new Date(), new Date(), TimeZone.getDefault()));
        reporter.saveCrashReportToFile(new IllegalStateException("first"));
        reporter.saveCrashReportToFile(new IllegalStateException("second"));

        assertTrue(reporter.crashReportExists());
        String report = new String(Files.readAllBytes(new File(app.getFilesDir(), "crash_report.txt").toPath()));
        // Passing the report as the message prints its full text if the header check fails.
        assertTrue(report, report.contains("CC Build Sha: dev\nCC Release Version: 0.1\nCC Event Oid: E1\n"));
        assertTrue(report.contains("java.lang.IllegalStateException: second"));
        // Saving replaces the file rather than appending to it, so nothing of the first report may
        // remain.
        assertFalse(report.contains("first"));

        reporter.sendCrashReportViaEmail();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email intent is not started directly but carried inside the chooser's EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"crash-reports@support.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Event Guide crash report", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The attachment is a content URI from a file provider that points at the same file, not a
        // plain file path.
        assertEquals(Uri.parse("content://com.pelnenix.appdX9kyvk0Y0.file.provider/files/crash_report.txt"),
                email.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
