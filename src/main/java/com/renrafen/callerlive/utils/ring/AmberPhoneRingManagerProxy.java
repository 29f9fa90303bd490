/*
 * Singleton front for the ring managers. It picks one of the two implementations once, by device
 * model and API level, and forwards set and restore calls only while the needed permissions are
 * held. responseForCallState turns telephony call states into those calls and records how long the
 * last ringing call lasted.
 */
package com.renrafen.callerlive.utils.ring;

import android.Manifest;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.renrafen.callerlive.target26.GPermission;
import com.renrafen.callerlive.utils.CallerPreference;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 来电时修改系统音量和还原代理类
 */
public class AmberPhoneRingManagerProxy implements IAmberPhoneRingManager {
    /**
     * Time the phone began ringing, in milliseconds; 0 before any ring and after the idle state
     * that ends it.
     */
    long ringTime = 0;
    /**
     * Chosen once in the constructor and never replaced.
     */
    private IAmberPhoneRingManager mAmberPhoneRingManager;
    private static AmberPhoneRingManagerProxy mInstance;

    /**
     * The lazy creation is synchronized, so concurrent first calls still build only one instance.
     */
    public synchronized static AmberPhoneRingManagerProxy getInstance() {
        if (mInstance == null) {
            mInstance = new AmberPhoneRingManagerProxy();
        }
        return mInstance;
    }

    private AmberPhoneRingManagerProxy() {
        // The stream-mute variant is used only for the one model name and API level matched below;
        // every other device uses the ringer-mode variant.
        mAmberPhoneRingManager = isRedMiNote4WithAndroid6_0() ? new AmberPhoneRingManagerByStreamMute() : new AmberPhoneRingManagerByRingMode();
    }

    @Override
    public void setStreamRing(String phoneNumber) {
        // Both forwarding methods do nothing unless hasPermissions passes.
        if (hasPermissions()) {
            mAmberPhoneRingManager.setStreamRing(phoneNumber);
        }
    }

    @Override
    public void restoreStreamRing() {
        if (hasPermissions()) {
            mAmberPhoneRingManager.restoreStreamRing();
        }
    }

    private boolean isRedMiNote4WithAndroid6_0() {
        return "Redmi Note 4".equals(Build.MODEL) && Build.VERSION.SDK_INT == Build.VERSION_CODES.M;
    }

    /**
     * Source-only marker on callState; the values handled are the three CALL_STATE_* below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TelephonyCallState {
    }

    public void responseForCallState(@TelephonyCallState int callState, String phoneNumber) {
        switch (callState) {
            case TelephonyManager.CALL_STATE_IDLE:// 待机状态
                long currentTimeMillis = System.currentTimeMillis();
                // Whole seconds since ringing began, e.g. 95 400 ms gives 95. A call with no ring
                // since the last idle (an outgoing one) stores nothing.
                if (ringTime != 0) {
                    long callDuration = (currentTimeMillis - ringTime) / 1000;
                    CallerPreference.saveLastCallDuration(getApplicationContext(), callDuration);
                    ringTime = 0;
                }
                // The constructor is private, so getInstance() is this same object.
                getInstance().restoreStreamRing();
                break;
            case TelephonyManager.CALL_STATE_RINGING:// 响铃
                ringTime = System.currentTimeMillis();
                getInstance().setStreamRing(phoneNumber);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:// 接听电话
                // Answering restores at once; the later idle calls restore again, which does
                // nothing because both implementations have cleared their saved state by then.
                getInstance().restoreStreamRing();
                break;
        }
    }

    /**
     * Needs the contacts and call runtime permissions and notification policy access together.
     */
    private boolean hasPermissions() {
        return GPermission.getInstance().hasPermissions(getApplicationContext(), Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE)
                && (GPermission.getInstance().isNotificationPolicyAccessGranted(getApplicationContext()));
    }
}
