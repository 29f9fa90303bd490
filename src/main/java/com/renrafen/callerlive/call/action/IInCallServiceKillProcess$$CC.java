package com.renrafen.callerlive.call.action;

import android.content.Context;
import android.telecom.TelecomManager;
import android.text.TextUtils;

/**
 * Static bodies for the interface methods. Implementers delegate here and pass themselves as
 * __this.
 */
public abstract class IInCallServiceKillProcess$$CC {

    public static void killProcess(IInCallServiceKillProcess __this, int killType) {
        if (__this.isDefaultPhoneCallApp()) {
            InCallServiceKillProcessImpl.getInstance().killProcess(killType);
        }
    }

    public static boolean isDefaultPhoneCallApp(IInCallServiceKillProcess __this) {
        Context context = __this.getApplicationContext();
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        if (telecomManager != null) {
            String defaultDialerPackage = telecomManager.getDefaultDialerPackage();
            // A null default dialer package never matches this package name, so the result is
            // false.
            if (TextUtils.equals(defaultDialerPackage, context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
