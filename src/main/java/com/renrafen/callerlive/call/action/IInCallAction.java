/*
 * Answer and reject operations for the current call, plus the kill-process defaults inherited from
 * IInCallServiceKillProcess.
 */
package com.renrafen.callerlive.call.action;

import android.os.Build;
import android.support.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.M)
public interface IInCallAction extends IInCallServiceKillProcess{

    /** 接听电话 */
    void answerCall();

    /** 挂断电话 */
    void rejectCall();
}
