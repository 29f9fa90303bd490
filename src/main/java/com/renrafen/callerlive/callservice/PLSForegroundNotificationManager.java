/*
 * Puts an attached service into the foreground with a custom notification and handles taps on it,
 * through one process-wide instance. attachService must run before showNotification, because
 * showNotification uses the stored context and service. On Android O and later, showNotification
 * creates a minimum-importance channel, wires the notification view's click to a
 * "Caller_Notification" broadcast, registers a receiver for it when none is registered, and calls
 * startForeground. On older versions it does nothing. release unregisters the receiver so that the
 * next show registers a fresh one.
 */
package com.renrafen.callerlive.callservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.MainActivity;
import com.renrafen.callerlive.utils.ActivityManager;
import com.renrafen.callerlive.utils.ActivityUtil;

import java.lang.reflect.Method;

public class PLSForegroundNotificationManager {
    private static final String CHANNEL_ID = "caller.live";
    private Context mContext;
    private NotificationReceiver mNotificationReceiver;
    private Service attachedService;
    private Notification notification;
    private boolean isNotificationReceiverRegistered;

    private PLSForegroundNotificationManager() {
    }

    private static final class Holder {
        /**
         * The nested holder class is initialised on the first getInstance call, which makes
         * creation lazy and thread-safe through class loading.
         */
        private static final PLSForegroundNotificationManager sINSTANCE = new PLSForegroundNotificationManager();
    }

    public static PLSForegroundNotificationManager getInstance() {
        return Holder.sINSTANCE;
    }

    public void attachService(Service service) {
        attachedService = service;
        // The receiver is registered on the application context taken from the service, not on the
        // service itself.
        mContext = attachedService.getApplicationContext();
    }

    public void showNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_MIN);
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            RemoteViews aboveViews = new RemoteViews(mContext.getPackageName(), R.layout.layout_callerlive_remoteviews);
            Intent intent = new Intent("Caller_Notification");
            // FLAG_CANCEL_CURRENT cancels any earlier pending intent for this broadcast and
            // request code 0 before creating a new one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            aboveViews.setOnClickPendingIntent(R.id.notificationView, pendingIntent);
            // The receiver is registered once; later calls reuse it until release unregisters it.
            if (mNotificationReceiver == null || !isNotificationReceiverRegistered) {
                mNotificationReceiver = new NotificationReceiver();
                mContext.registerReceiver(mNotificationReceiver, new IntentFilter("Caller_Notification"));
                isNotificationReceiverRegistered = true;
            }
            notification = new NotificationCompat
                    .Builder(mContext, CHANNEL_ID)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomBigContentView(aboveViews)
                    .setSmallIcon(R.mipmap.ic_notification_small_badge)
                    .setColor(Color.parseColor("#b142d4"))
                    .build();
            // Notification id 1 is used on every call, so a repeat call replaces the same
            // foreground notification.
            attachedService.startForeground(1, notification);
        }
    }

    public void release() {
        if (mContext != null && mNotificationReceiver != null && isNotificationReceiverRegistered) {
            // Clearing the flag makes the next showNotification register a new receiver, and a
            // second release call does nothing.
            isNotificationReceiverRegistered = false;
            mContext.unregisterReceiver(mNotificationReceiver);
        }
    }

    private class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The notification shade is collapsed first. MainActivity is then opened with a
            // cleared task, but only if it is not already the current activity.
            collapseStatusBar(context);
            if (!(ActivityManager.get().getCurrentActivity() instanceof MainActivity)) {
                ActivityUtil.goMainActivityWithClearTask(context);
            }
        }

        /**
         * 关闭通知栏
         */
        private void collapseStatusBar(Context context) {
            try {
                // The status bar service and its method are looked up by name through reflection:
                // "collapse" up to Jelly Bean and "collapsePanels" after that. Any failure,
                // including a missing method, is printed, and onReceive still goes on to the
                // activity check.
                Object service = context.getSystemService("statusbar");
                Method collapse;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    collapse = service.getClass().getMethod("collapse");
                } else {
                    collapse = service.getClass().getMethod("collapsePanels");
                }
                collapse.invoke(service);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
