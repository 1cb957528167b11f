/*
 * Binds the event-based provider base to the http_retry table, keyed by its oid column, and builds
 * event-scoped URIs under this provider's own authority for a given event oid.
 */
package com.pelnenix.bearing.net.httpclient;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.eventguide.model.EventBasedContentProvider;

public final class HttpRetryContentProvider extends EventBasedContentProvider {
    public static Uri.Builder getUri(@NonNull String eventOid) {
        return EventBasedContentProvider.getUri("com.pelnenix.appdX9kyvk0Y0.httpretry.provider", eventOid, "httpRetry");
    }


    @Override
    public String getTableName() {
        return "http_retry";
    }

    @Override
    public String getOidColumn() {
        return "oid";
    }
}
