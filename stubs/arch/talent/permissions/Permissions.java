// Stand-in for the permission framework arch.talent.permissions, not served by any registry: only the members this app calls.
package arch.talent.permissions;

import android.content.Context;
import android.os.Build;

import arch.talent.permissions.impls.checkers.DefaultPermissionChecker;
import arch.talent.permissions.impls.schedulers.OverlayFeatureScheduler;
import arch.talent.permissions.proto.FeaturePermissionScheduler;
import arch.talent.permissions.proto.PermissionCallbacks;
import arch.talent.permissions.proto.PermissionChecker;
import arch.talent.permissions.proto.RationaleCallbacks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point: the registered checkers and schedulers, permission checks and requests. A permission
 * with a matching scheduler is a feature permission; any other is asked for as a runtime permission.
 */
public final class Permissions {
    private static volatile List<PermissionChecker> checkers =
            Collections.singletonList(new DefaultPermissionChecker());
    private static final List<FeaturePermissionScheduler> schedulers =
            new CopyOnWriteArrayList<>(Collections.singletonList(new OverlayFeatureScheduler()));

    private Permissions() {
    }

    /** Checkers are kept highest priority first; among equal priorities the earlier one wins. */
    public static synchronized void addChecker(PermissionChecker checker) {
        List<PermissionChecker> list = new ArrayList<>(checkers);
        list.add(checker);
        Collections.sort(list, (a, b) -> Integer.compare(b.priority(), a.priority()));
        checkers = list;
    }

    public static void addScheduler(FeaturePermissionScheduler scheduler) {
        schedulers.add(scheduler);
    }

    public static boolean hasPermission(Context context, String permission) {
        int sdkInt = Build.VERSION.SDK_INT;
        for (PermissionChecker checker : checkers) {
            if (checker.matchFeature(context, permission, sdkInt)) {
                return checker.hasPermission(context, permission, sdkInt);
            }
        }
        return false;
    }

    static FeaturePermissionScheduler schedulerFor(Context context, String permission) {
        for (FeaturePermissionScheduler scheduler : schedulers) {
            if (scheduler.matchFeature(context, permission)) {
                return scheduler;
            }
        }
        return null;
    }

    /**
     * Asks for those of the permissions not held yet (from the main thread). When all are held the
     * callbacks run at once; otherwise a request screen asks and reports when done.
     */
    public static void request(Context context, String[] permissions, RationaleCallbacks rationale,
                               PermissionCallbacks callbacks) {
        new Chain(permissions, rationale, callbacks).run(context);
    }
}
