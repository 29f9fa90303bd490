/*
 * Base class for a service that stays in the foreground on Android 8 and later, plus static
 * helpers that start, stop and send commands to PhoneListenerService. Each helper sends an Intent
 * with a command extra. onStartCommand reads that extra and either refreshes the notification held
 * by PLSForegroundNotificationManager or starts a wrapped target service from inside the running
 * service. keepForeground decides at every step whether foreground handling applies. When it is
 * false, the notification code returns at once and targets are started directly.
 */
package com.renrafen.callerlive.target26.helper;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.renrafen.callerlive.CallerLiveApplication;
import com.renrafen.callerlive.callservice.PLSForegroundNotificationManager;
import com.renrafen.callerlive.callservice.PhoneListenerService;
import com.renrafen.callerlive.utils.LogUtil;

public abstract class AmberCallerServiceCompat extends Service {
    private static final String TAG = "CallerServiceCompat";
    private static final String KEY_COMMAND = "AMBER_CALLER_COMMAND";
    private static final String KEY_FOREGROUND = "key_foreground";
    private static final String COMMAND_SHOW_NOTIFICATION = "show_notification";
    private static final String COMMAND_UPDATE_NOTIFICATION  = "update_notification";
    private static final String COMMAND_DELIVER_SERVICE = "deliver_service";
    private static final String EXTRA_TARGET_INTENT = "extra_target_intent";
    /**
     * Set at construction to the service itself, so instance methods pass the service as the
     * Context to the static helpers.
     */
    Context mContext = this;

    @SuppressLint("NewApi")
    private static void startForegroundService(Context context) {
        // On Android 8+ the service is restarted through startForegroundService with the
        // foreground flag, which makes onStartCommand refresh the notification. Otherwise an
        // update command is sent, whose handler returns early in showNotification, so that call
        // only makes sure the service is started.
        if (keepForeground(context)) {
            Intent intent = new Intent(context, PhoneListenerService.class);
            intent.putExtra(KEY_FOREGROUND, true);
            try {
                context.startForegroundService(intent);
            } catch (Throwable tr) {
            }
        } else {
            start(context, COMMAND_UPDATE_NOTIFICATION);
        }
    }


    @Override
    public void onCreate() {
        LogUtil.e(TAG, "onCreate");
        super.onCreate();
        // The notification is shown before the foreground start request, so the manager is
        // attached to this service by the time onStartCommand runs.
        showNotification();
        startForegroundService(mContext);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logOnStartCommand(intent, flags, startId);
        // A null intent comes from the system restarting this sticky service, and the foreground
        // flag marks the request made in onCreate. Both cases only refresh the notification.
        if (intent == null || intent.getBooleanExtra(KEY_FOREGROUND, false)) {
            updateNotification();
            return START_STICKY;
        }
        String cmd = intent.getStringExtra(KEY_COMMAND);
        // TextUtils.isEmpty is true for both null and an empty string, so an intent without a
        // command is ignored but the service stays sticky.
        if ( TextUtils.isEmpty(cmd)) {
            return START_STICKY;
        }

        if (cmd.equals(COMMAND_UPDATE_NOTIFICATION)) {
            updateNotification();
        } else if (cmd.equals(COMMAND_SHOW_NOTIFICATION)) {
            showNotification();
        } else if (cmd.equals(COMMAND_DELIVER_SERVICE)) {
            // The wrapped Intent put by deliverService is unwrapped here and started from this
            // service's context; a missing extra is skipped.
            Intent targetIntent = intent.getParcelableExtra(EXTRA_TARGET_INTENT);
            if (targetIntent != null) {
                startServiceCompat(mContext, targetIntent);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LogUtil.e(TAG, "onDestroy");
        super.onDestroy();
        // The manager is released only under the same condition that attached it in
        // showNotification.
        if (keepForeground(mContext)) {
            PLSForegroundNotificationManager.getInstance().release();
        }
    }

    /**
     * Example: with target SDK 28 on an Android 9 device, the target is wrapped in a
     * deliver_service command to PhoneListenerService, which starts it later. With target SDK 25
     * it is started directly.
     */
    public static  void  deliverService(Context context, Intent targetIntent) {
        if (null == targetIntent) {
            return;
        }

        if (!keepForeground(context)) {
            startServiceCompat(context, targetIntent);
            return;
        }

        Intent caller = new Intent(context, PhoneListenerService.class);
        caller.putExtra(KEY_COMMAND, COMMAND_DELIVER_SERVICE);
        caller.putExtra(EXTRA_TARGET_INTENT, targetIntent);
        startServiceCompat(context, caller);
    }


    public static void start(Context context, String cmd) {
        Intent intent = new Intent(context, PhoneListenerService.class);
        intent.putExtra(KEY_COMMAND, cmd);
        startServiceCompat(context, intent);
    }


    public static void stop(Context context) {
        context.stopService(new Intent(context, PhoneListenerService.class));
    }

    /**
     * Any Exception from startService is swallowed, for example the IllegalStateException Android
     * 8+ throws for background starts, so callers get no failure signal.
     */
    public static void startServiceCompat (Context context, Intent intent){
        try {
            context.startService(intent);
        } catch (Exception e) {
            //ignore exception
        }
    }

    private void showNotification() {
        // Does nothing below the Android 8 condition; otherwise it attaches this service to the
        // manager before asking it to show the notification.
        if (!keepForeground(mContext)) {
            return;
        }
        PLSForegroundNotificationManager.getInstance().attachService(this);
        PLSForegroundNotificationManager.getInstance().showNotification();
    }

    private void updateNotification() {
        showNotification();
    }

    /**
     * Example: target SDK 28 on an Android 7 device gives false, target SDK 25 on Android 9 gives
     * false, and only 28 on 9 gives true. If ApplicationInfo is null, the device SDK stands in for
     * the target SDK.
     */
    private static boolean keepForeground (Context context){
        int targetSDKVersion = Build.VERSION.SDK_INT;
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo != null) {
            targetSDKVersion = applicationInfo.targetSdkVersion;
        }
        boolean greaterAndroid8 = targetSDKVersion >= Build.VERSION_CODES.O;
        boolean deviceAndroid8 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        return greaterAndroid8 && deviceAndroid8;

    }

    private void logOnStartCommand(Intent intent, int flags, int startId) {
        // Runs only in debug builds and logs one line such as
        // "KEY_COMMAND:deliver_service,KEY_FOREGROUND:false,targetIntent:...,flags:0,startId:3."
        if (!CallerLiveApplication.isDebugVersion()) {
            return;
        }
        StringBuilder logBuilder = new StringBuilder();
        if (intent == null) {
            logBuilder.append("intent:null.");
        } else {
            logBuilder.append("KEY_COMMAND:").append(intent.getStringExtra(KEY_COMMAND)).append(",");
            logBuilder.append("KEY_FOREGROUND:").append(intent.getBooleanExtra(KEY_FOREGROUND, false)).append(",");
            Intent targetIntent = intent.getParcelableExtra(EXTRA_TARGET_INTENT);
            logBuilder.append("targetIntent:").append(targetIntent == null ? "null" : targetIntent.toString()).append(",");
            logBuilder.append("flags:").append(flags).append(",");
            logBuilder.append("startId:").append(startId).append(".");
        }
        LogUtil.e(TAG, logBuilder.toString());
    }
}
