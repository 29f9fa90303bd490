/*
 * Uses the notification listener as a hook to keep the app's services going. On creation it asks
 * ServiceRunningChecker whether the listener is running, and if not, disables and re-enables its
 * own component. Every posted notification asks StartServiceUtils to start the phone listener
 * service and this listener service.
 */
package com.renrafen.callerlive.callservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.renrafen.callerlive.target26.StartServiceUtils;
import com.renrafen.callerlive.ui.ServiceRunningChecker;

public class NotificationListenerService extends android.service.notification.NotificationListenerService {
    private String TAG = "MyNotification";
    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored for onNotificationPosted, which passes it to StartServiceUtils.
        context = this;
        Log.d(TAG, "onCreate");
        init();
    }

    private void init() {
        ServiceRunningChecker.checkServiceRunning(this, NotificationListenerService.class, (context, running) -> {
            if (!running) {
                retryGetService();
            }
        });
    }

    private void retryGetService() {
        ComponentName cn = new ComponentName(this, NotificationListenerService.class);
        PackageManager pm = getPackageManager();
        // The component is disabled and then re-enabled, with DONT_KILL_APP so the app process is
        // not stopped. This is the recovery step taken when the checker reports the service as not
        // running.
        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }


    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Utils.logDebug("onNotificationPosted,start services");
        StartServiceUtils.startPhoneListenerService(context);
        StartServiceUtils.startNotificationListenerService(context);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }
}
