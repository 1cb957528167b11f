/*
 * Builds an ACTION_VIEW intent that carries the parsed URL and is limited to the calling app's
 * package, so only this app's own activities can resolve it.
 */
package com.pelnenix.bearing.client.navigation.access;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Turns an nx:// URL into the intent for the screen it names; those screens live outside this
 * project, so the intent is a view intent for this app's package.
 */
public class IntentBuilder {

    public Intent buildBaseActivityIntentFromNxUrl(Context context, String nxUrl) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(nxUrl)).setPackage(context.getPackageName());
    }
}
