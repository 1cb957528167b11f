/*
 * Logs errors at error level under a tag; the three-argument form joins the method and message, as
 * in "load: failed".
 */
package com.pelnenix.util;

import android.util.Log;

public final class CCLogger {

    private CCLogger() {
    }

    public static void error(String tag, String method, String message) {
        error(tag, method + ": " + message);
    }

    public static void error(String tag, String message) {
        // String.valueOf turns a null message into the text "null".
        Log.e(tag, String.valueOf(message));
    }
}
