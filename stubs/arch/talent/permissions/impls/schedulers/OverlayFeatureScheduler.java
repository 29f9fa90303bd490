// Stand-in for the permission framework arch.talent.permissions, not served by any registry: only the members this app calls.
package arch.talent.permissions.impls.schedulers;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import arch.talent.permissions.Chain;
import arch.talent.permissions.proto.FeaturePermissionScheduler;
import arch.talent.permissions.proto.Starter;

/** Opens this app's "draw over other apps" settings (only reached from M on, see the checker). */
public class OverlayFeatureScheduler implements FeaturePermissionScheduler {
    @Override
    public boolean matchFeature(Context context, String permission) {
        return Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission);
    }

    @Override
    public void scheduleRequestPermission(Starter starter, Chain chain, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + starter.getActivity().getPackageName()));
        starter.startActivityForResult(intent, requestCode);
    }
}
