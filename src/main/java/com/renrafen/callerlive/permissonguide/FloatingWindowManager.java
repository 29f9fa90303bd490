/*
 * The single instance holds no state; its one method builds the settings intent for the running
 * Android version, starts it, and only then starts SystemGuideService.
 */
package com.renrafen.callerlive.permissonguide;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Sends the user to the screen where the overlay ("floating window") permission is turned on and
 * shows the system guide over it.
 */
public class FloatingWindowManager {

    private static final FloatingWindowManager sInstance = new FloatingWindowManager();

    private FloatingWindowManager() {
    }

    public static FloatingWindowManager getInstance() {
        return sInstance;
    }

    /**
     * From M the overlay setting of this app; before M there is no such screen, and the app's
     * details page is where vendor systems keep the switch.
     */
    public void showSettingFloatingDialog(Context context) {
        Uri uri = Uri.parse("package:" + context.getPackageName());
        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri)
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        // Needed because a context that is not an activity must start an activity in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no app handles the intent, startActivity throws, the catch logs the error, and the
        // guide service is not started.
        try {
            context.startActivity(intent);
            SystemGuideService.launchService(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
