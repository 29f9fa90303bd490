// Stand-in for the permission framework arch.talent.permissions, not served by any registry: only the members this app calls.
package arch.talent.permissions.proto;

import android.content.Context;

import arch.talent.permissions.Chain;

/**
 * Asks for a feature permission (a switch in a settings screen rather than a runtime permission).
 * A scheduler that starts no screen lets the request go on at once.
 */
public interface FeaturePermissionScheduler {
    boolean matchFeature(Context context, String permission);

    void scheduleRequestPermission(Starter starter, Chain chain, int requestCode) throws Throwable;
}
