/*
 * Receives in-call commands arriving over binder on one process-wide instance and turns each
 * command code into a call on the InCallClientActionImpl singleton. It keeps no state of its own,
 * so every command is handled independently of earlier ones.
 */
package com.renrafen.callerlive.call.aidl_impl;

import android.os.Build;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;

import com.renrafen.callerlive.call.InCallClientAidl;
import com.renrafen.callerlive.call.action.InCallClientActionImpl;
import com.renrafen.callerlive.call.command.InCallCmd;
import com.renrafen.callerlive.call.command.InCallCommand;

@RequiresApi(api = Build.VERSION_CODES.M)
public class InCallClientImpl extends InCallClientAidl.Stub{
    private InCallClientImpl(){

    }

    /**
     * Lazy holder idiom: the instance is created on the first getInstance call, and class loading
     * makes that creation happen only once.
     */
    private static final class Holder{
        private static final InCallClientImpl sINSTANCE = new InCallClientImpl();
    }

    public static InCallClientImpl getInstance(){
        return Holder.sINSTANCE;
    }

    @Override
    public void executeCommand(InCallCommand command) throws RemoteException {
        // A null command is ignored rather than raising an error back across the binder.
        if(command != null){
           int inCallCommand = command.getInCallCommand();
           // Codes with no case, including CMD_KILL_IN_CALL_SERVICE (0x1005), fall through the
           // switch and do nothing.
           switch (inCallCommand){
               case InCallCmd.CMD_ANSWER_CALL:
                    InCallClientActionImpl.getInstance().answerCall();
                    break;
               case InCallCmd.CMD_REJECT_CALL:
                    InCallClientActionImpl.getInstance().rejectCall();
                    break;
               // The three kill variants share one branch and pass the original code on, so the
               // action side can tell them apart.
               case InCallCmd.CMD_KILL_IN_CALL_SERVICE_FOR_IN_CALL:
               case InCallCmd.CMD_KILL_IN_CALL_SERVICE_FOR_OUT_CALL:
               case InCallCmd.CMD_KILL_IN_CALL_SERVICE_FOR_ANSWER_CALL:
                   InCallClientActionImpl.getInstance().killProcess(inCallCommand);
                    break;
           }
        }
    }
}
