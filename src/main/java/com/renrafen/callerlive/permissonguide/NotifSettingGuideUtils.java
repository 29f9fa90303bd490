/*
 * Checks whether this app holds notification listener access and sends the user to the system
 * screen that grants it. The guide service is started only after the settings activity has
 * launched without an exception.
 */
package com.renrafen.callerlive.permissonguide;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

public class NotifSettingGuideUtils {

    private NotifSettingGuideUtils() {
    }

    /** True when this app is among the enabled notification listeners. */
    public static boolean isNotificationListenerServiceEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /** Opens the notification-access settings and shows the system guide over them. */
    public static void openNotificationListenerSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        // NEW_TASK lets a non-activity context, such as a service or the application, start the
        // settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            SystemGuideService.launchService(context);
        } catch (Exception e) {
            // Any failure, such as no activity handling the action, is only logged, and the caller
            // gets no result either way.
            e.printStackTrace();
        }
    }
}
