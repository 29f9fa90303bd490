// Stand-in for Firebase (com.google.firebase), only newer incompatible versions served: only the members this app's Firebase stand-ins need.
package com.google.firebase;

import android.content.Context;

/**
 * Holds the application context for the other Firebase stand-ins. The Application calls
 * initializeApp(this) in onCreate; a later call replaces the context (each Robolectric run makes
 * a new Application).
 */
public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
