// Stand-in for the maker's in-house keep-alive library (com.renrafen.lib.applive), not served: only the members this app calls.
package com.renrafen.lib.applive;

import android.content.Context;
import android.util.Log;

/** The real helper keeps the app's process alive; here starting it only logs. */
public class AppLiveManager {
    private static final AppLiveManager INSTANCE = new AppLiveManager();

    public static AppLiveManager getInstance(Context context) {
        return INSTANCE;
    }

    public void startLiveService() {
        Log.i("AppLiveManager", "keep-alive service not used in this build");
    }
}
