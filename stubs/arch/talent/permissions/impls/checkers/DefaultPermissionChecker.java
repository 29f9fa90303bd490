// Stand-in for the permission framework arch.talent.permissions, not served by any registry: only the members this app calls.
package arch.talent.permissions.impls.checkers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import arch.talent.permissions.proto.PermissionChecker;

/**
 * Checks platform permissions; matches every permission at the lowest priority, so it decides
 * whatever no other checker claims. Subclasses claim their own features.
 */
public class DefaultPermissionChecker implements PermissionChecker {
    @Override
    public boolean matchFeature(Context context, String permission, int sdkInt) {
        return true;
    }

    @Override
    public boolean hasPermission(Context context, String permission, int sdkInt) {
        // From M on, drawing over other apps is a switch in settings, not a runtime grant.
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission) && sdkInt >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public int priority() {
        return 0;
    }
}
