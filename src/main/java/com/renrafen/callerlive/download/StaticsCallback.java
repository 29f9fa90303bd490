/*
 * Receives analytics events from EventLogUtil, with a context and optional string parameters.
 */
package com.renrafen.callerlive.download;

import android.content.Context;

import java.util.Map;

public interface StaticsCallback {
    void sendEvent(Context context, String eventName);

    void sendEvent(Context context, String eventName, Map<String, String> data);
}
