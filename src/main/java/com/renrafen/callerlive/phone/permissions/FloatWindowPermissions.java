/*
 * Reports whether the app may draw overlay windows, choosing the check by platform level. Below
 * KitKat it always allows. From Marshmallow it asks Settings, and in between it queries the
 * app-ops service through reflection.
 */
package com.renrafen.callerlive.phone.permissions;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * 悬浮来电秀权限
 */

public class FloatWindowPermissions {

    public static boolean canDrawOverlayViews(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return Settings.canDrawOverlays(context);
            } else {
                return canDrawOverlaysUsingReflection(context);
            }
        } catch (NoSuchMethodError e) {
            return canDrawOverlaysUsingReflection(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean canDrawOverlaysUsingReflection(Context context) {

        try {
            AppOpsManager mgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class appOpsMgrClass = AppOpsManager.class;
            // checkOp is found by reflection with the parameters (op, uid, package name).
            Method checkOpMethod = appOpsMgrClass.getMethod("checkOp", int.class, int.class, String.class);
            int op = 24; //AppOpsManager.OP_SYSTEM_ALERT_WINDOW is not public api
            Object calledResult = checkOpMethod.invoke(mgr, op, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
            int result = (Integer) calledResult;
            // Only MODE_ALLOWED counts as permitted; the ignored, errored and default modes all
            // give false.
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

}
