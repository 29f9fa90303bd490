package com.renrafen.callerlive.utils;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values are held weakly. An entry vanishes once its value is garbage collected, and the daemon
 * thread below drains the reference queue to remove it from both maps.
 */
public class ThumbCache<K, V> {
    private ReferenceQueue<V> queue = new ReferenceQueue<V>();
    private Map<WeakReference<V>, K> keys = new ConcurrentHashMap<WeakReference<V>, K>();
    private ConcurrentHashMap<K, WeakReference<V>> values = new ConcurrentHashMap<K, WeakReference<V>>();

    private Thread cleanup = new Thread() {
        public void run() {
            try {
                while (true) {
                    WeakReference<V> ref = (WeakReference<V>) queue.remove();
                    K key = keys.get(ref);

                    // Looking up ref in keys works because WeakReference compares by identity. The
                    // key is dropped only while it still maps to this ref, not to a newer put.
                    keys.remove(ref);
                    values.remove(key, ref);
                }
            } catch (InterruptedException e) { return; }
        }
    };

    public ThumbCache() {
        // Make the cleanup thread a daemon, so when the current thread dies,
        // the daemon will not prevent the jvm from exiting
        cleanup.setDaemon(true);
        cleanup.start();
    }

    /** Stop the cache's cleanup thread */
    public void stop() {
        // After stop, collected entries are no longer removed from the maps.
        cleanup.interrupt();
    }

    /** Get the value of the mapping <K, V> */
    public V get(K key) {
        // Returns null both for unknown keys and for values already collected but not yet cleaned
        // up.
        WeakReference<V> ref = values.get(key);

        if (ref == null) {
            return null;
        } else {
            return ref.get();
        }
    }

    /* Associates the Value with the Key in this Cache. */
    public void put(K key, V value) {
        WeakReference<V> ref = new WeakReference<V>(value, queue);

        keys.put(ref, key);
        values.put(key, ref);
    }


    /* Returns the mapping string containing each pair key: value */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");

        boolean first = true;
        Set<Map.Entry<K, WeakReference<V>>> entries = values.entrySet();
        for (Map.Entry<K, WeakReference<V>> entry : entries) {
            if (first) first = false;
            else sb.append(", ");

            sb.append(entry.getKey()).append(": ").append(entry.getValue().get());
        }
        sb.append("}");
        return sb.toString();
    }
}
