/*
 * Decides whether the app may draw views over other apps, picking a check by Android version.
 * Below KitKat it always answers yes. From M it asks Settings.canDrawOverlays. In between, or when
 * that method cannot be linked, it calls AppOpsManager.checkOp through reflection, and any failure
 * there counts as not allowed.
 */
package com.renrafen.callerlive.permissonguide;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

public class FloatWindowPermissionUtils {
    public static boolean canDrawOverlayViews(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return Settings.canDrawOverlays(context);
            }

            return canDrawOverlaysUsingReflection(context);
        }catch (NoSuchMethodError e){
            return canDrawOverlaysUsingReflection(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean canDrawOverlaysUsingReflection(Context context) {

        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class managerClass = AppOpsManager.class;
            // checkOp is looked up by name with the signature (int, int, String), so the call
            // compiles without referencing that method directly.
            Method checkOpMethod = managerClass.getMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            // Passes op code 24, the calling uid and the package name, then unboxes the Integer
            // result; only MODE_ALLOWED yields true, so ignored, errored or default modes all give
            // false.
            int mode = (Integer) checkOpMethod.invoke(manager,new Object[]{24, Binder.getCallingUid(), context.getApplicationContext().getPackageName()});
            return mode == AppOpsManager.MODE_ALLOWED;

        } catch (Exception ignored) {

        }
        // Reached on any exception: a missing method, a failed invoke or a null cast.
        return false;
    }
}
