/*
 * Forwards analytics events to StatisticalManager. It drops any call with a null context or an
 * empty event name, and for the data form also a null or empty map. EventMapBuilder collects
 * key/value pairs for that map.
 */
package com.renrafen.callerlive.utils;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.lib.statistical.StatisticalManager;

import java.util.HashMap;
import java.util.Map;

public class StatisticsUtil {

    public static void sendEvent(Context context, String event) {
        if(context == null || TextUtils.isEmpty(event)) {
            return;
        }
        StatisticalManager.getInstance().sendAllEvent(context, event);
    }

    public static void sendEvent(Context context, String event, Map<String, String> data) {
        // An empty data map drops the whole event; the event is not sent without data.
        if(context == null || TextUtils.isEmpty(event) || data==null || data.size()==0) {
            return;
        }
        StatisticalManager.getInstance().sendAllEvent(context, event, data);
    }

    public static class EventMapBuilder {
        Map<String, String> eventMap = new HashMap<>();

        public EventMapBuilder append(String key, String value) {
            // Entries with an empty key are skipped, null values are still stored, and a repeated
            // key overwrites its earlier value.
            if(!TextUtils.isEmpty(key)) {
                eventMap.put(key, value);
            }

            return this;
        }

        /**
         * Returns the builder's own map, so later append calls also change a map that was already
         * built.
         */
        public Map build() {
            return eventMap;
        }
    }
}
