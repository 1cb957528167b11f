/*
 * Feature flags are looked up by name in the application_settings preferences file. The lookup
 * depends on ApplicationDelegate's context already being set.
 */
package com.pelnenix.bearing.client;

import android.content.Context;

/**
 * Feature flags, kept in the app's shared preferences; a flag that was never set is off.
 */
public final class ApplicationSettings {

    private ApplicationSettings() {
    }

    public static boolean isFeatureEnabled(String feature) {
        return ApplicationDelegate.getContext()
                .getSharedPreferences("application_settings", Context.MODE_PRIVATE)
                .getBoolean(feature, false);
    }
}
