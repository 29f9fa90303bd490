/*
 * Single shared helper for answering and ending the current call. accept and reject each try three
 * routes in order: the app's in-call actions when it is the default dialer, a TelecomManager call
 * on newer releases, and an older fallback. isDefaultDialer picks the first route, and
 * getTelecomManager supplies the system service to both the check and the newer route.
 */
package com.renrafen.callerlive.callservice.help;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.renrafen.callerlive.call.InCallActionUtil;

import java.lang.reflect.Method;

/**
 * Answers or ends the ringing call. As the default dialer the app's own InCallService does it;
 * otherwise the telecom API of the running level (O answers, P ends), and below that the older
 * ways: a headset-hook key to answer, ITelephony.endCall by reflection to end.
 */
public class CallManager {

    /**
     * Created eagerly; the class keeps no state of its own.
     */
    private static final CallManager sInstance = new CallManager();

    private CallManager() {
    }

    public static CallManager getInstance() {
        return sInstance;
    }

    /**
     * Returns false when the system refuses (e.g. ANSWER_PHONE_CALLS not granted).
     */
    public boolean accept(Context context) {
        // Only SecurityException is caught; any other exception from these calls reaches the
        // caller.
        try {
            if (isDefaultDialer(context)) {
                InCallActionUtil.answerCall();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getTelecomManager(context).acceptRingingCall();
            } else {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // A down event and an up event together make one press of the headset button.
                am.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                am.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
            }
            // True means the request went out, not that the call was answered.
            return true;
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void reject(Context context) {
        // Unlike accept, this catches every exception and reports nothing back to the caller.
        try {
            if (isDefaultDialer(context)) {
                InCallActionUtil.rejectCall();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                getTelecomManager(context).endCall();
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // getITelephony is not public, so it is looked up by name and made accessible; if
                // it is missing, the exception is only printed.
                Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
                getITelephony.setAccessible(true);
                Object telephony = getITelephony.invoke(tm);
                telephony.getClass().getMethod("endCall").invoke(telephony);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static TelecomManager getTelecomManager(Context context) {
        return (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
    }

    private static boolean isDefaultDialer(Context context) {
        // getDefaultDialerPackage exists only from M on, so below M the app is never treated as
        // the dialer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        TelecomManager tm = getTelecomManager(context);
        // A null default dialer package never equals the app's package name, so it gives false.
        return tm != null && TextUtils.equals(tm.getDefaultDialerPackage(), context.getPackageName());
    }
}
