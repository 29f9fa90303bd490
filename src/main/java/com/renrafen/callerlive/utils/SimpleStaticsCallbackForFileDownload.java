/*
 * Adapts the download module's StaticsCallback to StatisticsUtil by passing both event forms
 * straight through, so download events go through the same empty-input checks.
 */
package com.renrafen.callerlive.utils;

import android.content.Context;

import com.renrafen.callerlive.download.StaticsCallback;

import java.util.Map;

public class SimpleStaticsCallbackForFileDownload implements StaticsCallback {
    @Override
    public void sendEvent(Context context, String event) {
        StatisticsUtil.sendEvent(context, event);
    }

    @Override
    public void sendEvent(Context context, String event, Map<String, String> data) {
        StatisticsUtil.sendEvent(context, event, data);
    }
}
