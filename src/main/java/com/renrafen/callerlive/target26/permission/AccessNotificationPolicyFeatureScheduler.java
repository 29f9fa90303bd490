/*
 * Lets the permission chain request ACCESS_NOTIFICATION_POLICY, which cannot be asked for through
 * a runtime dialog; the outcome returns through the starter's activity-result path.
 */
package com.renrafen.callerlive.target26.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import arch.talent.permissions.Chain;
import arch.talent.permissions.proto.FeaturePermissionScheduler;
import arch.talent.permissions.proto.Starter;

/**
 * Handles the ACCESS_NOTIFICATION_POLICY request by opening the Do Not Disturb access settings
 * under requestCode.
 */
public class AccessNotificationPolicyFeatureScheduler implements FeaturePermissionScheduler {
    @Override
    public boolean matchFeature(Context context, String permission) {
        // equals is called on the constant, so a null permission just gives false.
        return Manifest.permission.ACCESS_NOTIFICATION_POLICY.equals(permission);
    }

    @Override
    public void scheduleRequestPermission(Starter starter, Chain chain, int requestCode) throws Throwable {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        // No try/catch here: an exception from the starter reaches the caller through the throws
        // Throwable clause.
        starter.startActivityForResult(intent, requestCode);
    }
}
