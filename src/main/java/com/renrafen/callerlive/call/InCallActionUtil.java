package com.renrafen.callerlive.call;

import android.os.Build;

import com.renrafen.callerlive.call.aidl_impl.InCallRemoteImpl;

/**
 * Static entry points that forward to InCallRemoteImpl. Below API 23 every method does nothing,
 * because InCallService only exists from that level.
 */
public class InCallActionUtil {

    private InCallActionUtil() {
    }

    public static void answerCall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            InCallRemoteImpl.getInstance().answerCall();
        }
    }

    public static void rejectCall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            InCallRemoteImpl.getInstance().rejectCall();
        }
    }

    /**
     * Requests kill type 4100 through InCallRemoteImpl.
     */
    public static void killProcessAfterAnswerCall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            InCallRemoteImpl.getInstance().killProcess(4100);
        }
    }

}
