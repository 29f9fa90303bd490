/*
 * Static helpers for logging only in debug builds under one fixed tag, for converting dp and sp to
 * pixels, and for restarting the caller services. restartService schedules PhoneListenerService
 * and NotificationListenerService through AlarmManager and then ends the process.
 */
package com.renrafen.callerlive.callservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.renrafen.callerlive.CallerLiveApplication;

/**
 * This class contains all methods to support dev
 *
 */

public class Utils {
    private static String TAG = "CALL LIVE --->";

    /**
     * Read once when the class is initialized, so a later change to the debug state is not picked
     * up.
     */
    private static boolean debug = CallerLiveApplication.isDebugVersion();

    public static void l(String log) {
        if (debug) {
            Log.d(TAG, log);
        }
    }

    public static void logDebug(String log) {
        l(log);
    }

    public static void e(String log) {
        if (debug) {
            Log.e(TAG, log);
        }
    }

    static int getSDKLevel(Context context) {
        return Build.VERSION.SDK_INT;
    }

    /**
     * applyDimension scales by the display metrics and Math.round rounds half up; for example, 10
     * dp at density 2.0 gives 20 px.
     */
    public static int pxFromDp(float dp, DisplayMetrics displayMetrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics));
    }

    public static int pxFromSp(float sp, DisplayMetrics displayMetrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics));
    }

    /**
     * Adding 0.5 before truncating rounds positive results; for example, 10.3 at density 1.5 gives
     * 15.45 + 0.5 = 15.95, which becomes 15.
     */
    public static int dpToPx(Context context, float value) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    /**
     * 利用AlarmManager定时重启服务，然后退出进程
     *
     * @param context Context
     */
    public static void restartService(Context context) {
        try {
            Intent phoneListenerIntent = new Intent(context, PhoneListenerService.class);
            Intent notificationListenerIntent = new Intent(context, NotificationListenerService.class);
            // Separate request codes, 1001 and 1002, keep the two PendingIntents distinct;
            // FLAG_CANCEL_CURRENT replaces any earlier one with the same code.
            PendingIntent phoneListenerPendingIntent = PendingIntent.getService(context, 1001,
                    phoneListenerIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            PendingIntent notificationListenerPendingIntent = PendingIntent.getService(context,
                    1002, notificationListenerIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager am = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // RTC alarms fire about 100 ms and 300 ms from now, but do not wake a sleeping device.
            am.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                    phoneListenerPendingIntent);
            am.set(AlarmManager.RTC, System.currentTimeMillis() + 300,
                    notificationListenerPendingIntent);

            // Ends the process once both alarms are set; if anything before this throws, the
            // exception is logged and the process keeps running.
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
