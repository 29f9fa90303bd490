/*
 * Singleton PhoneStateListener that drives the caller screens from call-state changes, using the
 * application context it gets through IApplicationContext. RINGING records the last call,
 * dismisses a SIM caller activity that is showing, preloads ads, and uses BlockDetector to decide
 * between the block path and the normal incoming-call path. OFFHOOK records the call and clears
 * the block flag. IDLE ends the caller UI and, for the default dialer, makes sure
 * CallerInCallService is running. Each state that is not skipped is also posted on EventBus and
 * passed to the ring manager. The callbacks share blockType and callCount.
 */
package com.renrafen.callerlive.callservice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.renrafen.callerlive.call.CallerInCallService;
import com.renrafen.callerlive.db.bean.BlockLogEntity;
import com.renrafen.callerlive.db.util.BlockLogDbUtil;
import com.renrafen.callerlive.event.PhoneCallEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.target26.GPermission;
import com.renrafen.callerlive.utils.AdViewBinder4EndCall;
import com.renrafen.callerlive.utils.AmberAdLoader;
import com.renrafen.callerlive.utils.AmberInterstitialAdLoader;
import com.renrafen.callerlive.utils.BlockDetector;
import com.renrafen.callerlive.utils.CallerPreference;
import com.renrafen.callerlive.utils.EndcallInterestAdCheck;
import com.renrafen.callerlive.utils.IApplicationContext;
import com.renrafen.callerlive.utils.LastCallManager;
import com.renrafen.callerlive.utils.LogUtil;
import com.renrafen.callerlive.utils.Network;
import com.renrafen.callerlive.utils.StatisticsUtil;
import com.renrafen.callerlive.utils.ring.AmberPhoneRingManagerProxy;
import com.renrafen.callerlive.utils.ring.VolumeMonitor;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PhoneStateListenerManager extends PhoneStateListener implements IApplicationContext {

    private static final class Holder {
        private static final PhoneStateListenerManager sInstance = new PhoneStateListenerManager();
    }

    private static final String TAG = "PhoneStateListenerManager";

    private final String VALUE_NETWORK = "NETWORK";
    /**
     * Block type from the most recent RINGING. It starts at 0, is read on the next IDLE, and is
     * reset to 0 by OFFHOOK.
     */
    private int blockType;
    /**
     * Looked up once and reused; if the lookup returns null, listening is silently never
     * registered.
     */
    private TelephonyManager tm;

    private PhoneStateListenerManager() {

    }

    public static PhoneStateListenerManager getInstance() {
        return Holder.sInstance;
    }

    // 过滤第一次打电话时的系统广播
    private int callCount = 0;
    public void listenPhoneState() {
        // Resetting to 0 turns the first-IDLE skip back on for each new registration.
        callCount = 0;

        if (tm == null) {
            tm = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        }
        try {
            if (tm != null) {
                // Exceptions from listen, for example a missing permission, are only logged, and
                // no state callbacks will arrive.
                tm.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);

        Context context = getApplicationContext();
        VolumeMonitor.getInstance().setCallState(state);
        LogUtil.e(TAG, "STATE ::: " + state + " INCOMING NUM: " + incomingNumber);

        // Example: after registering, IDLE arrives with callCount 0, so it is dropped. A later
        // RINGING sets callCount to 1, and every IDLE after that is processed. callCount never
        // rises above 1 and only returns to 0 through listenPhoneState.
        if (callCount == 0 && state == TelephonyManager.CALL_STATE_IDLE) {
            LogUtil.e(TAG, "First CALL, SKIP !");
            return;
        }

        if (callCount == 0) {
            callCount++;
        }

        // Posted before the switch, so subscribers and the ring manager see each state even when
        // it turns out to be a blocked call.
        EventBus.getDefault().post(new PhoneCallEvent(state));
        AmberPhoneRingManagerProxy.getInstance().responseForCallState(state, incomingNumber);

        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                LastCallManager.getInstance().setPhoneNumber(incomingNumber);
                LastCallManager.getInstance().setDate(System.currentTimeMillis());
                // A caller activity still showing for a SIM call is dismissed before the new
                // incoming call is handled.
                if (CallHandler.getPhoneManagerProxy(context).isShow() && CallHandler.getPhoneManagerProxy(context).isSimInCall()) {
                    CallHandler.dismissSimCallerActivity(context);
                }

                Map<String, String> values = new HashMap<>();
                values.put(VALUE_NETWORK, "" + Network.getConnectedTypeINT(context));

                // 预加载进线插屏
                if (EndcallInterestAdCheck.needLoadAd(context)) {
                    StatisticsUtil.EventMapBuilder mapBuilder = new StatisticsUtil.EventMapBuilder();
                    mapBuilder.append("group", CallerPreference.getNewEndCallAdGroup(context));
                    StatisticsUtil.sendEvent(context, "load_end_call_ad_in_service",mapBuilder.build());
                    AmberInterstitialAdLoader.load(context,
                            CallerPreference.getNewEndcallAdIdByGroup(context)
                    );
                }

                // 预加载进线广告
                if (!AmberAdLoader.hasValidAdCache(getApplicationContext(), CallerPreference.getEndCallNativeAdIdByGroup(getApplicationContext()))) {
                    Utils.e(" 加载原生广告 inService ");
                    AmberAdLoader.load(getApplicationContext()
                            , CallerPreference.getEndCallNativeAdIdByGroup(getApplicationContext())
                            , new AdViewBinder4EndCall(R.layout.ad_layout_4_end_call));
                }

                // Non-zero means the number is blocked; the value is kept in the field so the
                // following IDLE knows the ring was blocked.
                blockType = BlockDetector.getBlockType(incomingNumber, context);

                if (blockType != 0) {
                    handleBlock(context, incomingNumber, blockType);
                } else {
                    Utils.e("handleIncomingCall ....");
                    CallHandler.handleInComingCall(context, incomingNumber);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // After a blocked ring, the block path already called the three-argument
                // handleEndCall during RINGING, so this two-argument call runs only if the caller
                // UI is still showing. After a normal ring, blockType is 0 and it always runs.
                if (blockType == 0 || CallHandler.getPhoneManagerProxy(context).isShow()) {
                    CallHandler.handleEndCall(context, incomingNumber);
                }

                // Runs on every IDLE that is processed, whether or not the call was blocked.
                startCallerService(context);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                LastCallManager.getInstance().setPhoneNumber(incomingNumber);
                LastCallManager.getInstance().setDate(System.currentTimeMillis());
                CallHandler.handleOffHookCall(context);

                // Answering clears the block flag, so the following IDLE takes the normal end-call
                // path.
                blockType = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Returns at once unless the app is the default dialer. The running-services query runs on the
     * computation scheduler and the result is delivered on the main thread. Errors from the query
     * reach onError, which ignores them.
     */
    private void startCallerService(Context context) {
        if (!GPermission.getInstance().isDefaultDialer(context)) {
            return;
        }

        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            try {
                boolean isRunning = false;
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // On recent Android versions this list contains only the calling app's own
                // services, which is enough here because CallerInCallService belongs to this app.
                List<ActivityManager.RunningServiceInfo> info = activityManager.getRunningServices(Integer.MAX_VALUE);
                for (ActivityManager.RunningServiceInfo serviceInfo : info) {
                    if (CallerInCallService.class.getName().equals(serviceInfo.service.getClassName())) {
                        isRunning = true;
                        break;
                    }
                }

                if (!emitter.isDisposed()) {
                    emitter.onNext(isRunning);
                    emitter.onComplete();
                }
            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean isRunning) {
                        // A failed start is not retried; it is logged and reported with the device
                        // manufacturer and version codename.
                        if (!isRunning) {
                            try {
                                context.startService(new Intent(context, CallerInCallService.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                                StatisticsUtil.EventMapBuilder builder = new StatisticsUtil.EventMapBuilder();
                                builder.append("manufacturer", Build.MANUFACTURER).append("version", Build.VERSION.CODENAME);
                                StatisticsUtil.sendEvent(context, "start_incall_service_fail", builder.build());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Stores the formatted number and block type in the static BlockLogDbUtil.blockLogEntity
     * field, replacing any earlier value, before asking CallHandler to end the call with the block
     * type.
     */
    private void handleBlock(Context context, String incomingNumber, int blockType) {
        BlockLogEntity blockLogEntity = new BlockLogEntity();
        blockLogEntity.setPhone_number(ContactUtils.formatPhoneNum(incomingNumber));
        blockLogEntity.setBlock_type(blockType);

        BlockLogDbUtil.blockLogEntity = blockLogEntity;
        // handle endcall / hang up
        CallHandler.handleEndCall(context, incomingNumber, blockType);
    }
}
