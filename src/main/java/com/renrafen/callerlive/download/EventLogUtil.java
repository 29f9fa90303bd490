/*
 * Forwards analytics events to the StaticsCallback held by DownloadManager. An event is dropped
 * quietly when the manager, its context or its callback is null. The two overloads differ only in
 * whether a map of string parameters is attached.
 */
package com.renrafen.callerlive.download;

import android.content.Context;

import java.util.Map;

public class EventLogUtil {

    public static void sendEvent(String eventName) {
        DownloadManager downloadManager = DownloadManager.getInstance();
        if (downloadManager == null) {
            return;
        }
        // The context and callback are read again on every call, so events sent before both are
        // set are lost.
        Context context = downloadManager.getContext();
        StaticsCallback staticsCallback = downloadManager.getStaticsCallback();
        if (context != null && staticsCallback != null) {
            staticsCallback.sendEvent(context, eventName);
        }
    }

    public static void sendEvent(String eventName, Map<String, String> map) {
        DownloadManager downloadManager = DownloadManager.getInstance();
        if (downloadManager == null) {
            return;
        }
        Context context = downloadManager.getContext();
        StaticsCallback staticsCallback = downloadManager.getStaticsCallback();
        if (context != null && staticsCallback != null) {
            staticsCallback.sendEvent(context, eventName, map);
        }
    }
}
