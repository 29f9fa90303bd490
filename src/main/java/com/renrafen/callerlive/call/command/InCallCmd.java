/*
 * Source-retention annotation whose int constants are the command codes carried inside
 * InCallCommand and switched on by the in-call client.
 */
package com.renrafen.callerlive.call.command;

import android.os.Build;
import android.support.annotation.RequiresApi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@RequiresApi(api = Build.VERSION_CODES.M)
public @interface InCallCmd{
    int CMD_ANSWER_CALL = 0x1000;
    int CMD_REJECT_CALL = 0x1001;
    /**
     * This code is out of sequence with the others and has no matching case in InCallClientImpl's
     * switch.
     */
    int CMD_KILL_IN_CALL_SERVICE = 0x1005;
    int CMD_KILL_IN_CALL_SERVICE_FOR_IN_CALL = 0x1002;
    int CMD_KILL_IN_CALL_SERVICE_FOR_OUT_CALL = 0x1003;
    int CMD_KILL_IN_CALL_SERVICE_FOR_ANSWER_CALL = 0x1004;
}
