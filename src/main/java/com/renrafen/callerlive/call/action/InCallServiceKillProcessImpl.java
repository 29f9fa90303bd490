/*
 * Singleton that ends the app's own process for certain kill codes, and only while the app is the
 * default dialer. The kill is posted to the main looper instead of running at once, so the current
 * caller returns and any work already queued on the main thread runs first.
 */
package com.renrafen.callerlive.call.action;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.annotation.RequiresApi;

import com.renrafen.callerlive.call.command.InCallCmd;
import com.renrafen.callerlive.permissonguide.FloatWindowPermissionUtils;

@RequiresApi(api = Build.VERSION_CODES.M)
public class InCallServiceKillProcessImpl implements IInCallServiceKillProcess {

    private static final class Holder {
        private static final InCallServiceKillProcessImpl sINSTANCE = new InCallServiceKillProcessImpl();
    }

    private InCallServiceKillProcessImpl() {
    }

    public static InCallServiceKillProcessImpl getInstance() {
        return Holder.sINSTANCE;
    }

    @Override
    public void killProcess(int killType) {
        // 非默认预设应用 不要kill进程
        if (!isDefaultPhoneCallApp()) {
            return;
        }

        // Only the four kill codes act. FOR_IN_CALL is skipped when isSamSungS8EqualsAndroidO holds
        // and overlay permission is granted.
        switch (killType) {
            case InCallCmd.CMD_KILL_IN_CALL_SERVICE_FOR_IN_CALL:
                if (isSamSungS8EqualsAndroidO()
                        // 三星s8 android 8.0 且有悬浮窗权限时不kill进程
                        && FloatWindowPermissionUtils.canDrawOverlayViews(getApplicationContext())) {
                    // do nothing
                } else {
                    _killProcess();
                }
                break;
            case InCallCmd.CMD_KILL_IN_CALL_SERVICE_FOR_OUT_CALL:
                _killProcess();
                break;
            case InCallCmd.CMD_KILL_IN_CALL_SERVICE_FOR_ANSWER_CALL:
                _killProcess();
                break;
            case InCallCmd.CMD_KILL_IN_CALL_SERVICE:
                _killProcess();
                break;
            default:
                break;
        }
    }

    /**
     * Process.killProcess with myPid ends this process only; no restart or cleanup happens here.
     */
    private void _killProcess() {
        new Handler(Looper.getMainLooper()).post(() -> Process.killProcess(Process.myPid()));
    }

    /**
     * 三星s8是否为android 8.0
     */
    public static boolean isSamSungS8EqualsAndroidO() {
        // Matches the exact model, ignoring case, on exactly API 26 (Android O); O_MR1 and later
        // versions do not match.
        return "SM-G9500".equalsIgnoreCase(Build.MODEL) && Build.VERSION.SDK_INT == Build.VERSION_CODES.O;
    }
}
