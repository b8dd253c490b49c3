/*
 * Hook that may add to, or replace, the JSON built for a LogEntry before upload.
 */
package com.lansavik.sta.analytics;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

public interface EventFilter {

    JsonObject decorate(@NonNull LogEntry preview, @NonNull JsonObject newItem);
}
