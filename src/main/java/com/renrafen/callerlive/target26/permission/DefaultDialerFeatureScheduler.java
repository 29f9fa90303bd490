/*
 * Asks the user to make this app the default dialer. The permission chain treats the settings
 * action string as a pseudo-permission name. The request opens the system change-default-dialer
 * screen for requestCode, but only when the app is not already the default.
 */
package com.renrafen.callerlive.target26.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import arch.talent.permissions.Chain;
import arch.talent.permissions.proto.FeaturePermissionScheduler;
import arch.talent.permissions.proto.Starter;

import com.renrafen.callerlive.utils.CommonUtil;
import com.renrafen.callerlive.utils.StatisticsUtil;

public class DefaultDialerFeatureScheduler implements FeaturePermissionScheduler {
    @Override
    public boolean matchFeature(Context context, String permission) {
        return "android.settings.ACTION_DEFAULT_DIALER".equals(permission);
    }

    @Override
    public void scheduleRequestPermission(Starter starter, Chain chain, int requestCode) throws Throwable {
        // The default-dialer APIs need API 23. Below that, and for an invalid activity or an
        // existing default, no activity is started for requestCode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        Activity activity = starter.getActivity();
        // An activity that fails CommonUtil's validity check ends the request with nothing
        // started.
        if (!CommonUtil.isValidateActivity(activity)) {
            return;
        }
        boolean isDefault = false;
        TelecomManager telecomManager = (TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE);
        if ( telecomManager != null) {
            // TextUtils.equals handles a null default-dialer package, which gives false, so the
            // dialog is still shown when no default is set.
            isDefault = TextUtils.equals(telecomManager.getDefaultDialerPackage(), activity.getPackageName());
        }
        if (isDefault) {
            return;
        }

        try {
            Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
            // The package name passed to the system is this fixed string, not
            // activity.getPackageName() as used in the check above.
            intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, "caller.live.screen.callscreen.lite");
            starter.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            StatisticsUtil.sendEvent(activity, "change_default_dialer_action_fail");
        }
    }
}
