/*
 * Starts the app's four services from a Context. PhoneListenerService goes through
 * startForegroundService with key_foreground set when keepForeground holds, and through
 * AmberCallerServiceCompat.startServiceCompat otherwise. The other three all go through
 * AmberCallerServiceCompat.deliverService.
 */
package com.renrafen.callerlive.target26;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.renrafen.callerlive.callservice.DBUpdateService;
import com.renrafen.callerlive.callservice.NotificationListenerService;
import com.renrafen.callerlive.callservice.PhoneListenerService;
import com.renrafen.callerlive.target26.helper.AmberCallerServiceCompat;
import com.renrafen.callerlive.torch.light.FxService;

/**
 * Starts the app's services the way the running API level allows. From O (app targeting O too)
 * PhoneListenerService runs in the foreground and the others are started through it.
 */
public class StartServiceUtils {
    /**
     * Private, so the class only offers static helpers and is never instantiated.
     */
    private StartServiceUtils() {
    }

    public static void startPhoneListenerService(Context context) {
        Intent intent = new Intent(context, PhoneListenerService.class);
        // If either the device or the app's target is below O, the plain compat start is used and
        // no foreground extra is sent.
        if (!keepForeground(context)) {
            AmberCallerServiceCompat.startServiceCompat(context, intent);
            return;
        }
        // The service calls startForeground in onCreate; key_foreground makes the start only
        // refresh its notification.
        intent.putExtra("key_foreground", true);
        try {
            // Only IllegalStateException is caught, and it is only printed, so the caller is not
            // told when the service did not start.
            context.startForegroundService(intent);
        } catch (IllegalStateException e) {
            // Refused while the app may not start foreground services (background, from S on).
            e.printStackTrace();
        }
    }

    public static void startNotificationListenerService(Context context) {
        // deliverService decides how the intent reaches the service; the three deliver helpers
        // differ only in the target class.
        AmberCallerServiceCompat.deliverService(context, new Intent(context, NotificationListenerService.class));
    }

    public static void startDbUpdateService(Context context) {
        AmberCallerServiceCompat.deliverService(context, new Intent(context, DBUpdateService.class));
    }

    public static void startFxService(Context context) {
        AmberCallerServiceCompat.deliverService(context, new Intent(context, FxService.class));
    }

    /** The rule AmberCallerServiceCompat applies: both the app's target and the device at O or later. */
    private static boolean keepForeground(Context context) {
        // Both checks are needed: an app targeting below O keeps the older start rules even on a
        // newer device, and startForegroundService exists only from O.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O;
    }
}
