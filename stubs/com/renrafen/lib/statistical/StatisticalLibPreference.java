// Stand-in for the maker's in-house statistics library (com.renrafen.lib.statistical), not served: only the members this app calls.
package com.renrafen.lib.statistical;

import android.content.Context;
import android.content.SharedPreferences;

public class StatisticalLibPreference {
    private static final String PREFS_NAME = "statistical_lib";
    private static final String KEY_PRIVACY_DIALOG_SHOWED = "privacy_dialog_showed";

    public static boolean hasShowedPrivacyDialog(Context context) {
        return prefs(context).getBoolean(KEY_PRIVACY_DIALOG_SHOWED, false);
    }

    public static void setHasShowedPrivacyDialog(Context context, boolean showed) {
        prefs(context).edit().putBoolean(KEY_PRIVACY_DIALOG_SHOWED, showed).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
