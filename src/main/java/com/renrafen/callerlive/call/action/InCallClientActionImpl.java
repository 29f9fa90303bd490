/*
 * Singleton that holds the current telecom Call and the InCallService that received it, and
 * answers or disconnects that call on request. Registering a call binds PhoneListenerService with
 * one reused ServiceConnection; once connected, it registers InCallClientImpl with the remote side
 * so commands can flow back. Unregistering clears the call, tells the remote side to drop the
 * client and unbinds. registerCall has to come before answerCall or rejectCall, because both do
 * nothing while no call is held.
 */
package com.renrafen.callerlive.call.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.telecom.Call;
import android.telecom.InCallService;
import android.telecom.VideoProfile;

import com.renrafen.callerlive.call.InCallRemoteAidl;
import com.renrafen.callerlive.call.aidl_impl.InCallClientImpl;
import com.renrafen.callerlive.callservice.PhoneListenerService;

@RequiresApi(api = Build.VERSION_CODES.M)
public class InCallClientActionImpl implements IInCallClientAction {

    private ServiceConnection mServiceConnection;

    private Call mCall;

    private InCallService mInCallService;

    /**
     * Set to true only when bindService reports success, so unbinding is not tried for a failed or
     * already released binding.
     */
    private boolean isBind;

    private static final class Holder {
        /**
         * Created on the first call to getInstance through the holder-class idiom, which the JVM
         * initialises once.
         */
        private static final InCallClientActionImpl sINSTANCE = new InCallClientActionImpl();
    }

    public static InCallClientActionImpl getInstance() {
        return Holder.sINSTANCE;
    }

    private InCallClientActionImpl() {
    }

    @Override
    public void answerCall() {
        if (mCall != null) {
            // Always answers as audio-only, never with video.
            mCall.answer(VideoProfile.STATE_AUDIO_ONLY);
        }
    }

    @Override
    public void rejectCall() {
        if (mCall != null) {
            mCall.disconnect();
        }
    }

    @Override
    public void registerCall(InCallService inCallService, Call call) {
        this.mInCallService = inCallService;
        this.mCall = call;
        this.bindPhoneListenerService();
    }

    @Override
    public void unregisterCall() {
        // mInCallService is not cleared, so the next registerCall replaces it.
        this.mCall = null;
        this.unbindPhoneListenerService();
    }

    /**
     * 绑定远程服务进行aidl通信
     */
    private void bindPhoneListenerService() {
        if (mInCallService == null) {
            return;
        }

        // The connection is created once and reused, so bindService and unbindService always
        // receive the same object.
        if (mServiceConnection == null) {
            mServiceConnection = new ServiceConnection() {

                // Keeps the remote proxy from the last connection so that onServiceDisconnected
                // can unregister through it; it stays null if the connection never succeeded.
                InCallRemoteAidl remote;

                @Override
                public void onServiceConnected(ComponentName componentName, IBinder binder) {
                    try {
                        remote = InCallRemoteAidl.Stub.asInterface(binder);
                        remote.registerInCallClient(InCallClientImpl.getInstance());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    if (remote != null) {
                        try {
                            remote.unregisterInCallClient();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }

        Intent intent = new Intent(mInCallService, PhoneListenerService.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        isBind = mInCallService.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 解绑远程服务
     */
    private void unbindPhoneListenerService() {
        if (mInCallService != null && mServiceConnection != null && isBind) {
            // Unbinding does not call onServiceDisconnected, so the remote side is told here.
            mServiceConnection.onServiceDisconnected(null);
            mInCallService.unbindService(mServiceConnection);
            isBind = false;
        }
    }
}
