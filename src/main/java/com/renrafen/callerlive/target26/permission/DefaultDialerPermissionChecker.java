/*
 * Checks the default-dialer pseudo-permission for the permission chain, using the same action
 * string as DefaultDialerFeatureScheduler.
 */
package com.renrafen.callerlive.target26.permission;

import android.content.Context;

import arch.talent.permissions.impls.checkers.DefaultPermissionChecker;

import com.renrafen.callerlive.target26.GPermission;

public class DefaultDialerPermissionChecker extends DefaultPermissionChecker {

    @Override
    public boolean matchFeature(Context context, String permission, int sdkInt) {
        return "android.settings.ACTION_DEFAULT_DIALER".equals(permission);
    }

    @Override
    public boolean hasPermission(Context context, String permission, int sdkInt) {
        // When GPermission says the check is not needed, the permission counts as granted, so the
        // chain never schedules the dialer request.
        if (GPermission.getInstance().shouldCheckDefaultDialer()) {
            return GPermission.getInstance().isDefaultDialer(context);
        }

        return true;
    }

    @Override
    public int priority() {
        return 60;
    }
}
