/*
 * Adds to the in-call actions a way to attach an InCallService together with its Call, and to
 * detach them again.
 */
package com.renrafen.callerlive.call.action;

import android.telecom.Call;
import android.telecom.InCallService;

public interface IInCallClientAction extends IInCallAction {

    /**
     * 关联InCallService对象和call
     */
    void registerCall(InCallService inCallService, Call call);

    /**
     * InCallService移出call时的回调移除
     */
    void unregisterCall();
}
