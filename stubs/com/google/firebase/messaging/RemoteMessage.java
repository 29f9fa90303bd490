// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), only newer incompatible versions served: only the members this app calls.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A data message; the address given to the Builder is reported by getFrom(). */
public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    private RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Messages handed in here carry data only, never a notification part. */
    public Notification getNotification() {
        return null;
    }

    public static final class Notification {
        private Notification() {
        }

        public String getBody() {
            return null;
        }
    }

    public static final class Builder {
        private final String from;
        private final Map<String, String> data = new HashMap<>();

        public Builder(String from) {
            this.from = from;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(from, Collections.unmodifiableMap(new HashMap<>(data)));
        }
    }
}
