/*
 * Reads a value stored in the app's own manifest through the package manager.
 */
package com.pelnenix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class ErrorTracker {

    private ErrorTracker() {
    }

    /**
     * @return the build_version meta-data of the app's manifest, or null when there is none
     */
    public static String loadBuildVersionFromBundle(Context context) {
        try {
            // GET_META_DATA is required; without it metaData comes back null and the method
            // returns null.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString also returns null when the key holds a value that is not a string.
            return info.metaData == null ? null : info.metaData.getString("build_version");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
