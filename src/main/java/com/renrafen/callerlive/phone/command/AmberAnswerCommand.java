/*
 * Accepts the current call through CallHandler.acceptCall and then sends an "answer_the_phone"
 * statistics event, using the Context given at construction for both calls.
 */
package com.renrafen.callerlive.phone.command;

import android.content.Context;

import com.renrafen.callerlive.callservice.CallHandler;
import com.renrafen.callerlive.phone.interfaces.IAmberActionCommand;
import com.renrafen.lib.statistical.StatisticalManager;

public class AmberAnswerCommand implements IAmberActionCommand {
    private String TAG = AmberAnswerCommand.class.getSimpleName();
    private Context mContext;

    public AmberAnswerCommand(Context context){
        mContext = context;
    }

    /**
     * The call is accepted first, so the event is sent only if acceptCall returns without
     * throwing.
     */
    public void onExecute() {
        CallHandler.acceptCall(mContext);
        StatisticalManager.getInstance().sendAllEvent(mContext, "answer_the_phone");
    }

}
