/*
 * Gathers the log tag and DEBUG switch, the flashlight package, activity and action strings, and
 * two flash-mode values. The three Log helpers are thin wrappers over android.util.Log, each gated
 * on DEBUG.
 */
package com.renrafen.callerlive.torch.view;

import android.util.Log;

/**
 * Shared constants and logging helpers. Logs use tag "mt" and are always emitted while DEBUG is
 * true.
 */
public class Constants {

    /**
     * Each helper tests DEBUG first, so setting it false silences all three at once.
     */
    public static void LogE(String msg) {
        if (DEBUG) {
            Log.e(Constants.TAG, msg);
        }
    }

    public static void LogD(String msg) {
        if (DEBUG) {
            Log.d(Constants.TAG, msg);
        }
    }

    public static void LogI(String msg) {
        if (DEBUG) {
            Log.i(Constants.TAG, msg);
        }
    }

    /**
     * Private, so other classes can log with this tag only through the helpers.
     */
    private static final String TAG = "mt";
    public static final boolean DEBUG = true;

    public static final String FLASHLIGHT_PACKAGE_NAME = "com.android.flashlight";
    public static final String FLASHLIGHT_ACTIVITY_NAME = "com.android.flashlight.MainActivity";
    public static final String ACTION_FLASHLIGHT_WIGET_CLICK = "com.lenovo.flashlight.action.WIGET_CLICK";
    public static final String ACTION_FLASHLIGHT_START_ACTIVITY = "com.lenovo.flashlight.action.START_ACTIVITY";
    /**
     * Flash-mode values passed to Camera.Parameters.setFlashMode.
     */
    public static final String FLASH_MODE_TORCH = "torch";
    public static final String FLASH_MODE_OFF = "off";

}
