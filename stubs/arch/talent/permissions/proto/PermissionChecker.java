// Stand-in for the permission framework arch.talent.permissions, not served by any registry: only the members this app calls.
package arch.talent.permissions.proto;

import android.content.Context;

/** Tells whether a permission is held; the matching checker of highest priority decides. */
public interface PermissionChecker {
    boolean matchFeature(Context context, String permission, int sdkInt);

    boolean hasPermission(Context context, String permission, int sdkInt);

    int priority();
}
