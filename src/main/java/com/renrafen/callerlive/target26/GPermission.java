/*
 * Wraps the Permissions framework behind one eagerly created instance, whose constructor registers
 * the checkers and schedulers for the special accesses. Queries test one or many permissions.
 * Requests attach the tip to the callbacks, then hand the names to Permissions.request, where
 * settings actions travel as if they were permission names. The version helpers decide which
 * accesses apply on the running Android release.
 */
package com.renrafen.callerlive.target26;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import arch.talent.permissions.Permissions;

import com.renrafen.callerlive.target26.permission.AccessNotificationPolicyFeatureScheduler;
import com.renrafen.callerlive.target26.permission.AccessNotificationPolicyPermissionChecker;
import com.renrafen.callerlive.target26.permission.DefaultDialerFeatureScheduler;
import com.renrafen.callerlive.target26.permission.DefaultDialerPermissionChecker;
import com.renrafen.callerlive.target26.permission.NotificationListenerServiceFeatureScheduler;
import com.renrafen.callerlive.target26.permission.NotificationListenerServicePermissionChecker;

/**
 * The app's permission checks and requests, on the arch.talent.permissions framework. Besides
 * runtime permissions it asks for the overlay, the default dialer, notification listener access
 * and notification policy (Do Not Disturb) access, each through its settings screen.
 */
public class GPermission {
    // Needed for the caller screen: theme files, contact names, call state and call control.
    private static final String[] MUST_CHECK_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE
    };
    private static final String NOTIFICATION_POLICY = Manifest.permission.ACCESS_NOTIFICATION_POLICY;
    /**
     * Not a manifest permission but a settings action string; it is passed to Permissions.request
     * in place of a permission name.
     */
    private static final String DEFAULT_DIALER = "android.settings.ACTION_DEFAULT_DIALER";
    /**
     * Also a settings action, passed as a permission name by
     * requestNotificationListenerServiceEnabled.
     */
    private static final String NOTIFICATION_LISTENER = Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS;

    /**
     * Eager, and the constructor is private, so the checkers and schedulers are never added twice.
     */
    private static final GPermission INSTANCE = new GPermission();

    private GPermission() {
        // The app's special permissions are registered once, when GPermission is first used.
        Permissions.addChecker(new DefaultDialerPermissionChecker());
        Permissions.addChecker(new NotificationListenerServicePermissionChecker());
        Permissions.addChecker(new AccessNotificationPolicyPermissionChecker());
        Permissions.addScheduler(new DefaultDialerFeatureScheduler());
        Permissions.addScheduler(new NotificationListenerServiceFeatureScheduler());
        Permissions.addScheduler(new AccessNotificationPolicyFeatureScheduler());
    }

    public static GPermission getInstance() {
        return INSTANCE;
    }

    public boolean hasPermission(Context context, String permission) {
        return Permissions.hasPermission(context, permission);
    }

    public boolean hasPermissions(Context context, String... permissions) {
        // Stops at the first missing permission; an empty list gives true.
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /** Answering calls needs ANSWER_PHONE_CALLS, which exists from O on. */
    public boolean hasAllMustCheckPermissions(Context context) {
        // On O and later ANSWER_PHONE_CALLS is required too, so API 26 checks six permissions and
        // API 25 checks five.
        return hasPermissions(context, MUST_CHECK_PERMISSIONS)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || hasPermission(context, Manifest.permission.ANSWER_PHONE_CALLS));
    }

    public void requestPermissions(Context context, String[] permissions, SimpleRationaleCallbacks rationale,
                                   SimplePermissionCallbacks callbacks, String tip) {
        // attach must come first so that a denial reported during the request already has the
        // context and the tip; callbacks must not be null, since attach is called on it.
        callbacks.attach(context, tip);
        Permissions.request(context, permissions, rationale, callbacks);
    }

    public void requestPermission(Context context, String permission, SimpleRationaleCallbacks rationale,
                                  SimplePermissionCallbacks callbacks, String tip) {
        requestPermissions(context, new String[]{permission}, rationale, callbacks, tip);
    }

    public void requestFloatWindow(Activity activity) {
        // Default callbacks and a null tip, so a permanent denial shows no message.
        requestFloatWindow(activity, null, new SimplePermissionCallbacks());
    }

    public void requestFloatWindow(Activity activity, SimpleRationaleCallbacks rationale,
                                   SimplePermissionCallbacks callbacks) {
        // SYSTEM_ALERT_WINDOW is the overlay permission; the tip here is always null.
        requestPermission(activity, Manifest.permission.SYSTEM_ALERT_WINDOW, rationale, callbacks, null);
    }

    /**
     * The change request the default-dialer scheduler sends (ACTION_CHANGE_DEFAULT_DIALER) works
     * from M; from Q the role is only given through RoleManager, so it is not asked for there.
     */
    public boolean shouldCheckDefaultDialer() {
        // True for API 23 to 28; API 29, for example, gives false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    public boolean isDefaultDialer(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // getDefaultDialerPackage exists only from M, so older releases report false.
            return false;
        }
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // TextUtils.equals accepts null, so when there is no default dialer the result is simply
        // false.
        return telecomManager != null
                && TextUtils.equals(telecomManager.getDefaultDialerPackage(), context.getPackageName());
    }

    public void requestSetAsDefaultDialer(Context context, SimplePermissionCallbacks callbacks) {
        // No rationale and no tip; only the given callbacks report the outcome.
        requestPermission(context, DEFAULT_DIALER, null, callbacks, null);
    }

    /**
     * Below O the phone listener service is not in the foreground, so listener access keeps the
     * app running (every posted notification restarts the services); from O there is no need.
     */
    public boolean isNeedNotificationListenerService() {
        // True for API 18 through 25.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    public boolean isNotificationListenerServiceGrant(Context context) {
        // Same test as in NotifSettingGuideUtils: the app package must be in the enabled listener
        // list.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public void requestNotificationListenerServiceEnabled(Activity activity, SimpleRationaleCallbacks rationale,
                                                          SimplePermissionCallbacks callbacks) {
        // No tip, so a permanent denial shows no message.
        requestPermission(activity, NOTIFICATION_LISTENER, rationale, callbacks, null);
    }

    /** From N, switching the ringer to silent (to ring with the theme's sound) needs DND access. */
    public boolean isNeedNotificationPolicyAccess() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** True where the access is not needed. */
    public boolean isNotificationPolicyAccessGranted(Context context) {
        if (!isNeedNotificationPolicyAccess()) {
            // Below N the access is not needed, so callers treat it as already held.
            return true;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // isNotificationPolicyAccessGranted exists from M, which the N guard above already covers;
        // a missing NotificationManager counts as not granted.
        return notificationManager != null && notificationManager.isNotificationPolicyAccessGranted();
    }

    public void requestAccessNotificationPolicy(Activity activity, SimpleRationaleCallbacks rationale,
                                                SimplePermissionCallbacks callbacks) {
        // Requested under the manifest permission name, while the access itself is granted on the
        // Do Not Disturb access settings screen.
        requestPermission(activity, NOTIFICATION_POLICY, rationale, callbacks, null);
    }
}
