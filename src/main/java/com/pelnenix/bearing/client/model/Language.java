/*
 * Gives callers one fixed locale instead of the device's, so formatted keys come out the same on
 * every device.
 */
package com.pelnenix.bearing.client.model;

import java.util.Locale;

public final class Language {

    private Language() {
    }

    /**
     * The app's default language, US English. Date keys are formatted with it, so their digits
     * are always ASCII.
     */
    public static Locale getDefaultLocale() {
        return Locale.US;
    }
}
