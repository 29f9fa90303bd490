// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), only newer incompatible versions served: only the members this app calls.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * No server here: the values are what the Remote Config server would hold for this app, read from
 * remote_config.json beside this file (the system property {@code remoteconfig.data} names another
 * file). An unknown key reads as "". A test may put its own values in their place.
 */
public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private volatile Map<String, String> values = served();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    private static Map<String, String> served() {
        File data = new File(System.getProperty("remoteconfig.data",
                "stubs/com/google/firebase/remoteconfig/remote_config.json"));
        try {
            Map<String, String> map = new Gson().fromJson(new String(Files.readAllBytes(data.toPath()),
                    StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {
            }.getType());
            return Collections.unmodifiableMap(map);
        } catch (IOException e) {
            Log.e(TAG, "no remote config values at " + data, e);
            return Collections.emptyMap();
        }
    }

    /** For tests: the server answers these values from now on; null brings back the file's. */
    public void setValues(Map<String, String> values) {
        this.values = values == null ? served() : Collections.unmodifiableMap(new HashMap<>(values));
    }

    public String getString(String key) {
        String value = values.get(key);
        return value != null ? value : "";
    }
}
