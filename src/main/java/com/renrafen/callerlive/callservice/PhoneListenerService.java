/*
 * Service whose onCreate wires up the app's call handling: the time-tick and volume receivers, the
 * notification listener, a delayed database update when contacts may be read, the optional flash
 * service, an end-call native ad preload, call-state listening and the AppLiveManager live
 * service. On API 23 and above, binding returns InCallRemoteImpl's binder. Low memory drops the
 * volume receiver and hands off to Utils.restartService, which schedules a restart and ends the
 * process; onDestroy removes both receivers.
 */
package com.renrafen.callerlive.callservice;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.renrafen.callerlive.call.aidl_impl.InCallRemoteImpl;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.target26.GPermission;
import com.renrafen.callerlive.target26.StartServiceUtils;
import com.renrafen.callerlive.target26.helper.AmberCallerServiceCompat;
import com.renrafen.callerlive.utils.AdViewBinder4EndCall;
import com.renrafen.callerlive.utils.AmberAdLoader;
import com.renrafen.callerlive.utils.CallerPreference;
import com.renrafen.callerlive.utils.LogUtil;
import com.renrafen.callerlive.utils.StatisticsUtil;
import com.renrafen.callerlive.utils.ring.VolumeMonitor;
import com.renrafen.lib.applive.AppLiveManager;

/**
 * PhoneListenerService
 * <p>
 * This service listen to incoming call / end call from GSM service provider
 * And Start a window / activity to show the caller interface
 *
 */
public class PhoneListenerService extends AmberCallerServiceCompat {
    private static final String TAG = "PhoneListenerService";

    private Context mContext;
    private Handler mHandler;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Below API 23 this returns null, so bind clients get no binder and their
        // onServiceConnected is not called.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? InCallRemoteImpl.getInstance().asBinder()
                : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        LogUtil.d(TAG, "PHONE LISTENER SERVICE ON CREATE");

        // attachService has to come first because register and unregister act on the attached
        // service.
        PSFTimeTickerReceiverManager.getInstance().attachService(this).register();
        VolumeMonitor.getInstance().registerVolumeChangeReceiver();

        StartServiceUtils.startNotificationListenerService(this);

        if (mHandler == null) {
            mHandler = new Handler(getMainLooper());
        }

        // Runs 200 ms after onCreate, and the permission is checked at that moment; any failure is
        // logged and reported as a statistics event instead of crashing the service.
        mHandler.postDelayed(() -> {
            try {
                if (GPermission.getInstance().hasPermissions(this, Manifest.permission.READ_CONTACTS)) {
                    StartServiceUtils.startDbUpdateService(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
                StatisticsUtil.sendEvent(PhoneListenerService.this, getResources().getString(R.string.dev_start_service_exception));
            }
        }, 200);

        //call flash
        boolean isFlashOpen = CallerPreference.getCallFlashIsOpen(mContext);
        if (isFlashOpen) {
            com.renrafen.callerlive.torch.Utils.Utils.startFlashService(mContext);
        }

        // The ad loads only when there is no valid cached ad for the current group's id;
        // PhoneStateListenerManager repeats this check on each ringing call.
        if (!AmberAdLoader.hasValidAdCache(mContext, CallerPreference.getEndCallNativeAdIdByGroup(mContext))) {
            Utils.e(" 加载原生广告 inService 2 ");
            AmberAdLoader.load(mContext
                    , CallerPreference.getEndCallNativeAdIdByGroup(mContext)
                    , new AdViewBinder4EndCall(R.layout.ad_layout_4_end_call));
        }

        // listenPhoneState resets the first-call skip, so the first IDLE report after registration
        // is ignored.
        PhoneStateListenerManager.getInstance().listenPhoneState();

        AppLiveManager.getInstance(this).startLiveService();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        VolumeMonitor.getInstance().unregisterVolumeChangeReceiver();
        // restartService ends the process with System.exit, so nothing runs after this call.
        Utils.restartService(mContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregister throws if the receiver was never registered or no service was attached;
        // catching here makes sure the volume receiver is still unregistered below.
        try {
            PSFTimeTickerReceiverManager.getInstance().unregister();
        } catch (Exception e) {
            e.printStackTrace();
        }

        VolumeMonitor.getInstance().unregisterVolumeChangeReceiver();
    }
}
