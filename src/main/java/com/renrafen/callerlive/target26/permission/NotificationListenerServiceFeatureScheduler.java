/*
 * Requests notification-listener access for the permission chain by opening the system
 * notification-listener settings under requestCode. The settings action string doubles as the
 * permission name.
 */
package com.renrafen.callerlive.target26.permission;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import arch.talent.permissions.Chain;
import arch.talent.permissions.proto.FeaturePermissionScheduler;
import arch.talent.permissions.proto.Starter;

public class NotificationListenerServiceFeatureScheduler implements FeaturePermissionScheduler {
    @Override
    public boolean matchFeature(Context context, String permission) {
        return Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.equals(permission);
    }

    @Override
    public void scheduleRequestPermission(Starter starter, Chain chain, int requestCode) throws Throwable {
        // Exceptions from the launch are printed and swallowed, so a device without this settings
        // screen ends the request quietly instead of throwing to the chain.
        try {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            starter.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
