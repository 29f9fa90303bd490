/*
 * Reports notification-listener access for the permission chain. It matches the same action string
 * as NotificationListenerServiceFeatureScheduler.
 */
package com.renrafen.callerlive.target26.permission;

import android.content.Context;
import android.provider.Settings;

import arch.talent.permissions.impls.checkers.DefaultPermissionChecker;

import com.renrafen.callerlive.target26.GPermission;

public class NotificationListenerServicePermissionChecker extends DefaultPermissionChecker {
    @Override
    public boolean matchFeature(Context context, String permission, int sdkInt) {
        return Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.equals(permission);
    }

    @Override
    public boolean hasPermission(Context context, String permission, int sdkInt) {
        // Only GPermission decides the result; the permission and sdkInt values are not used.
        return GPermission.getInstance().isNotificationListenerServiceGrant(context);
    }

    @Override
    public int priority() {
        return 60;
    }
}
