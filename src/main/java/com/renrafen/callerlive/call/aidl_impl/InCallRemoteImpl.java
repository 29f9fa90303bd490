/*
 * Holds the binder of one registered in-call client and forwards answer, reject and kill actions
 * to it as InCallCommand objects. A client must be registered through registerInCallClient before
 * any action has an effect. Until then, or after unregisterInCallClient, each action is silently
 * dropped. The single mClient field is the only state, shared between binder threads that register
 * or unregister the client and callers of the action methods. Commands sent to this object's own
 * executeCommand are accepted and have no effect.
 */
package com.renrafen.callerlive.call.aidl_impl;

import android.os.Build;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;

import com.renrafen.callerlive.call.InCallClientAidl;
import com.renrafen.callerlive.call.InCallRemoteAidl;
import com.renrafen.callerlive.call.action.IInCallAction;
import com.renrafen.callerlive.call.command.InCallCmd;
import com.renrafen.callerlive.call.command.InCallCommand;

@RequiresApi(api = Build.VERSION_CODES.M)
public class InCallRemoteImpl extends InCallRemoteAidl.Stub implements IInCallAction{
    /**
     * The registered client, or null; it is written by binder calls and read by the action
     * methods.
     */
    private InCallClientAidl mClient;

    private InCallRemoteImpl(){

    }

    private static final class Holder{
        private static final InCallRemoteImpl sINSTANCE = new InCallRemoteImpl();
    }

    public static InCallRemoteImpl getInstance(){
        return Holder.sINSTANCE;
    }

    @Override
    public void executeCommand(InCallCommand command) throws RemoteException {

    }

    @Override
    public void registerInCallClient(InCallClientAidl client) throws RemoteException {
       // Registration replaces any earlier client, so only the most recent caller receives
       // commands.
       this.mClient = client;
    }

    @Override
    public void unregisterInCallClient() throws RemoteException {
       mClient = null;
    }

    @Override
    public void answerCall() {
        // If no client is registered, the action is dropped without any error.
        // Read once: a binder thread may unregister the client meanwhile.
        InCallClientAidl client = mClient;
        if(client != null){
            try {
                client.executeCommand(new InCallCommand(InCallCmd.CMD_ANSWER_CALL));
            } catch (RemoteException e) {
                // A RemoteException, for example when the client process has died, is only logged,
                // so the caller never learns that the action failed.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void rejectCall() {
        // Same single read of mClient as in answerCall, for the same reason.
        InCallClientAidl client = mClient;
        if(client != null){
            try {
                client.executeCommand(new InCallCommand(InCallCmd.CMD_REJECT_CALL));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void killProcess(int inCallCommand) {
        InCallClientAidl client = mClient;
        if(client != null){
            try {
                // The code is forwarded unchanged, so the caller chooses the kill variant; the
                // client side acts only on codes 0x1002 to 0x1004.
                client.executeCommand(new InCallCommand(inCallCommand));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
