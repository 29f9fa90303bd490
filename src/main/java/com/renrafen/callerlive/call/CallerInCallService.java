/*
 * Telecom InCallService that hands each added call to the InCallClientActionImpl singleton, which
 * keeps the call and binds PhoneListenerService so the call can be controlled from there. Removal
 * of a call and destruction of the service both clear that registration through unregisterCall.
 * After a call is added, a delayed task on the main looper starts two activities in new tasks and
 * then requests a process kill.
 */
package com.renrafen.callerlive.call;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.telecom.Call;
import android.telecom.InCallService;

import com.renrafen.callerlive.call.action.InCallClientActionImpl;
import com.renrafen.callerlive.call.command.InCallCmd;
import com.renrafen.callerlive.ui.activity.FakeActivity;
import com.renrafen.callerlive.utils.LogUtil;

@RequiresApi(api = Build.VERSION_CODES.M)
public class CallerInCallService extends InCallService {

    private static final String TAG = "CallerInCallService";

    /**
     * Registers the call, then after 200 ms starts FakeActivity and CallerInCallActivity and
     * requests kill type CMD_KILL_IN_CALL_SERVICE. That kill does nothing unless this app is the
     * default dialer.
     */
    @Override
    public void onCallAdded(Call call) {
        super.onCallAdded(call);
        LogUtil.e(TAG, "onCallAdded->Call State: " + (call == null ? "null" : String.valueOf(call.getState())));
        // Runs before the delayed task, so the call is held and the bind to the remote service has
        // started before any kill request.
        InCallClientActionImpl.getInstance().registerCall(this, call);
        // 唤起 FakeActivity 和 CallerInCallActivity  并杀死进程
        new Handler(getMainLooper()).postDelayed(() -> {
            Intent intentFake = new Intent(CallerInCallService.this, FakeActivity.class);
            intentFake.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intentFake.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            // NEW_TASK is required because startActivity is called from a Service context, not
            // from an Activity.
            intentFake.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentFake);
            Intent intentCall = new Intent(CallerInCallService.this, CallerInCallActivity.class);
            intentCall.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intentCall.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intentCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentCall);
            // 设置该杀死进程点
            InCallClientActionImpl.getInstance().killProcess(InCallCmd.CMD_KILL_IN_CALL_SERVICE);
        }, 200);
    }

    @Override
    public void onCallRemoved(Call call) {
        super.onCallRemoved(call);
        InCallClientActionImpl.getInstance().unregisterCall();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterCall only unbinds while its bind flag is set, so calling it again after
        // onCallRemoved does not unbind a second time.
        InCallClientActionImpl.getInstance().unregisterCall();
    }
}
