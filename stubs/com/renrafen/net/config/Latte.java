// Stand-in for the maker's net library (com.renrafen.net), not served by any registry: only the members this app calls.
package com.renrafen.net.config;

import android.content.Context;

/**
 * Holds the application context; the Application's onCreate calls init.
 */
public final class Latte {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
