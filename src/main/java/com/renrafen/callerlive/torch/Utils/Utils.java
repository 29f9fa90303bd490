/*
 * Checks whether a service is running and drives the flashlight service through broadcasts. The
 * checks scan ActivityManager.getRunningServices by class name. Every broadcast uses
 * FxService.FLASH_RECEIVER_ACTION with a type extra: open-flash, one-time light with an on/off
 * flag, or incoming-call with a loop flag for SOS.
 */
package com.renrafen.callerlive.torch.Utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;

import com.renrafen.callerlive.target26.StartServiceUtils;
import com.renrafen.callerlive.torch.light.FxService;

import java.util.List;

public class Utils {

    public static boolean isServiceWorking(Context context, String serviceName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 40 running services are examined. Since Android 8 this list holds only
        // the caller's own services.
        List<RunningServiceInfo> runningService = activityManager
                .getRunningServices(40);
        if (runningService.size() <= 0) {
            return false;
        }

        boolean isWork = false;
        for (int i = 0; i < runningService.size(); i++) {
            // The match is an exact comparison with the fully qualified class name; a short name
            // never matches.
            if (runningService.get(i).service.getClassName().equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    /**
     * Start flash light service
     */
    public static void startFlashService(final Context context) {
        // The running check and the start happen on a new thread, off the caller's thread. Two
        // quick calls can both see the service as stopped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // start the service if it isn't running
                if (!isServiceRunning(context)) {
                    StartServiceUtils.startFxService(context);
                }
            }
        }).start();
    }

    /**
     * Whether or not the service is running
     */
    private static boolean isServiceRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningServiceInfo> serviceInfoList = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        for (RunningServiceInfo info : serviceInfoList) {
            // Matched by a literal class name, so renaming FxService makes this always return
            // false.
            if ("com.renrafen.callerlive.torch.light.FxService".equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Send flash open broadcast
     */
    public static void sendFlashOpenBroadcast(Context context) {
        Intent light = new Intent();
        light.setAction(FxService.FLASH_RECEIVER_ACTION);
        // Carries only the open-flash type and no on/off extra.
        light.putExtra(FxService.FLASH_TYPE_STRING, FxService.FLASH_TYPE_OPEN_FLASH);
        context.sendBroadcast(light);
    }

    /**
     * Send torch light broadcast
     */
    private static void sendLightBroadcast(Context context, boolean isOpen) {
        Intent light = new Intent();
        light.setAction(FxService.FLASH_RECEIVER_ACTION);
        light.putExtra(FxService.FLASH_TYPE_STRING, FxService.FLASH_TYPE_ONE_TIME);
        // "lightFlag" tells the receiver to switch the torch on (true) or off (false).
        light.putExtra("lightFlag", isOpen);
        context.sendBroadcast(light);
    }

    /**
     * Turn off torch light
     */
    public static void closeFlashlight(Context context) {
        sendLightBroadcast(context, false);
    }

    /**
     * Turn on torch light
     */
    public static void openFlashlight(Context context) {
        sendLightBroadcast(context, true);
    }

    /**
     * Turn on SOS
     */
    public static void openSOS(Context context) {
        sendSOSBroadcast(context, true);
    }

    /**
     * Turn off SOS
     */
    public static void closeSOS(Context context) {
        sendSOSBroadcast(context, false);
    }

    /**
     * Send SOS broadcast
     */
    public static void sendSOSBroadcast(Context context, boolean loop) {
        Intent light = new Intent();
        light.setAction(FxService.FLASH_RECEIVER_ACTION);
        light.putExtra(FxService.FLASH_TYPE_STRING, FxService.FLASH_TYPE_INCOMING_CALL);
        // SOS reuses the incoming-call flash type, and "loopFlag" true starts it and false stops
        // it.
        light.putExtra("loopFlag", loop);
        com.renrafen.callerlive.callservice.Utils.l("SEND SOS BROADCAST : " + loop);
        context.sendBroadcast(light);
    }
}
