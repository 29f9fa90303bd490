/*
 * Default methods that kill the process only while this app is the default dialer, using the
 * application context supplied through IApplicationContext.
 */
package com.renrafen.callerlive.call.action;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.renrafen.callerlive.utils.IApplicationContext;

/**
 * <p/>
 * 杀死InCallService进程
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public interface IInCallServiceKillProcess extends IApplicationContext {

    /**
     * 是否为电话的默认程序
     */
    default boolean isDefaultPhoneCallApp() {
        Context context = getApplicationContext();
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        if (telecomManager != null) {
            String defaultDialerPackage = telecomManager.getDefaultDialerPackage();
            // TextUtils.equals treats a null package from getDefaultDialerPackage as a mismatch,
            // so the result is false rather than an exception.
            if (TextUtils.equals(defaultDialerPackage, context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    default void killProcess(int killType) {
        if (isDefaultPhoneCallApp()) {
            // The implementation checks the default-dialer condition again before it acts.
            InCallServiceKillProcessImpl.getInstance().killProcess(killType);
        }
    }

}
