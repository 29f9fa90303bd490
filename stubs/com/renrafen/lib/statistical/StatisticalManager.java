// Stand-in for the maker's in-house statistics library (com.renrafen.lib.statistical), not served: only the members this app calls.
package com.renrafen.lib.statistical;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The real one fans events out to several analytics back ends; here they are logged and kept in
 * memory (the latest MAX_EVENTS), so a run can read them back.
 */
public class StatisticalManager {
    private static final String TAG = "StatisticalManager";
    private static final int MAX_EVENTS = 200;
    private static final StatisticalManager INSTANCE = new StatisticalManager();

    private final List<String> events = new ArrayList<>();

    public static StatisticalManager getInstance() {
        return INSTANCE;
    }

    public void sendAllEvent(Context context, String name) {
        record(name);
    }

    public void sendAllEvent(Context context, String name, Map<String, String> params) {
        record(params == null || params.isEmpty() ? name : name + " " + params);
    }

    /** The events sent so far, oldest first. */
    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    private synchronized void record(String event) {
        Log.i(TAG, event);
        if (events.size() == MAX_EVENTS) {
            events.remove(0);
        }
        events.add(event);
    }
}
