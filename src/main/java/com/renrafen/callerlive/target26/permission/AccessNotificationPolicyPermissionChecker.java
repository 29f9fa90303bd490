/*
 * Reports whether Do Not Disturb policy access is granted, for the permission chain. It delegates
 * to GPermission instead of a runtime permission check.
 */
package com.renrafen.callerlive.target26.permission;

import android.Manifest;
import android.content.Context;

import arch.talent.permissions.impls.checkers.DefaultPermissionChecker;

import com.renrafen.callerlive.target26.GPermission;

public class AccessNotificationPolicyPermissionChecker extends DefaultPermissionChecker {

    @Override
    public boolean matchFeature(Context context, String permission, int sdkInt) {
        return Manifest.permission.ACCESS_NOTIFICATION_POLICY.equals(permission);
    }

    @Override
    public boolean hasPermission(Context context, String permission, int sdkInt) {
        // The permission and sdkInt arguments are ignored; only the GPermission result counts.
        return GPermission.getInstance().isNotificationPolicyAccessGranted(context);
    }

    @Override
    public int priority() {
        // Same priority value as the other checkers in this package.
        return 60;
    }
}
