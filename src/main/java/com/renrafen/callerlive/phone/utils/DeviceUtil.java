/*
 * Reads two device facts: whether an on-screen navigation bar takes part of the display, by
 * comparing the real and app-visible sizes, and whether the system is MIUI, by reading a system
 * property.
 */
package com.renrafen.callerlive.phone.utils;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * True when the display's real size is larger than the size given to apps, i.e. part of the
     * screen is taken by an on-screen navigation bar.
     */
    public static boolean hasVirtualButtons(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return false;
        }
        Display display = wm.getDefaultDisplay();
        Point real = new Point();
        Point size = new Point();
        display.getRealSize(real);
        display.getSize(size);
        // For example, a real size of 1080x2340 against an app size of 1080x2210 gives true; equal
        // sizes give false.
        return real.y > size.y || real.x > size.x;
    }

    /**
     * MIUI sets the system property ro.miui.ui.version.name (e.g. "V10").
     */
    public static boolean isMiui(Context context) {
        try {
            // SystemProperties is not public API, so it is looked up by reflection; any lookup or
            // call failure lands in the catch and gives false.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            return !TextUtils.isEmpty((String) get.invoke(null, "ro.miui.ui.version.name"));
        } catch (Exception e) {
            return false;
        }
    }
}
