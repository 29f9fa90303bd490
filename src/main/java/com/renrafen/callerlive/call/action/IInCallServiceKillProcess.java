package com.renrafen.callerlive.call.action;

import android.os.Build;
import android.support.annotation.RequiresApi;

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
    boolean isDefaultPhoneCallApp();

    /**
     * killType selects a case in InCallServiceKillProcessImpl; values it does not list do nothing.
     */
    void killProcess(int killType);

}
