/*
 * Static entry points that forward answer, reject and post-answer kill requests to the
 * InCallRemoteImpl singleton, and do nothing below API 23 (Marshmallow), where the telecom in-call
 * API is missing.
 */
package com.renrafen.callerlive.call;

import android.os.Build;

import com.renrafen.callerlive.call.aidl_impl.InCallRemoteImpl;
import com.renrafen.callerlive.call.command.InCallCmd;

public class InCallActionUtil {

    /**
     * The private constructor keeps the class static-only.
     */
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
     * Requests kill type CMD_KILL_IN_CALL_SERVICE_FOR_ANSWER_CALL through InCallRemoteImpl.
     */
    public static void killProcessAfterAnswerCall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            InCallRemoteImpl.getInstance().killProcess(InCallCmd.CMD_KILL_IN_CALL_SERVICE_FOR_ANSWER_CALL);
        }
    }

}
