/*
 * Supplies screen measurements in pixels: the width and height of the area the default display
 * gives to apps, and the status bar height from the framework's own dimension resource.
 */
package com.renrafen.callerlive.phone.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class PhoneUtil {

    private PhoneUtil() {
    }

    /** Height in px of the area given to apps (without the navigation bar). */
    public static int getDisplayHeight(Context context) {
        return getDisplaySize(context).y;
    }

    public static int getDisplayWidth(Context context) {
        return getDisplaySize(context).x;
    }

    /** The framework's status_bar_height dimen, or 0 when the system has none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    private static Point getDisplaySize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // Without a WindowManager the point stays at (0,0), so both getters then return 0.
            wm.getDefaultDisplay().getSize(size);
        }
        return size;
    }
}
