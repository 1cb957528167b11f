/*
 * The Application instance is kept in a static field so that static helpers can reach a Context.
 * At startup, a process-wide handler is installed that saves a crash report before passing the
 * exception on. getContext returns null until onCreate has run.
 */
package com.pelnenix.bearing.client;

import android.app.Application;
import android.content.Context;

import com.pelnenix.util.CrashReporter;

/**
 * The app's Application; hands its context to code that has none of its own.
 */
public class ApplicationDelegate extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is set before the handler is installed, so code that runs later in the
        // process sees a non-null context.
        context = this;
        // An uncaught exception leaves a crash report, then goes on to the handler there was before.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            CrashReporter.getInstance().saveCrashReportToFile(throwable);
            // When there is no earlier handler, the report is saved and nothing else happens.
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            }
        });
    }
}
