// Stand-in for the permission framework arch.talent.permissions, not served by any registry: only the members this app calls.
package arch.talent.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;

import arch.talent.permissions.proto.FeaturePermissionScheduler;
import arch.talent.permissions.proto.PermissionCallbacks;
import arch.talent.permissions.proto.RationaleCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * One request in progress (main thread only): the missing runtime permissions in one system
 * dialog, then each missing feature permission through its scheduler, one screen at a time. Its
 * id is the request code the callbacks and the schedulers get.
 */
public final class Chain {
    private static final SparseArray<Chain> RUNNING = new SparseArray<>();
    private static int lastId;

    private final int requestCode = ++lastId;
    private final String[] permissions;
    private final RationaleCallbacks rationale;
    private final PermissionCallbacks callbacks;
    private final List<String> runtime = new ArrayList<>();
    private final List<String> features = new ArrayList<>();
    private final List<String> permanentlyDenied = new ArrayList<>();
    private PermissionRequestActivity host;

    Chain(String[] permissions, RationaleCallbacks rationale, PermissionCallbacks callbacks) {
        this.permissions = permissions;
        this.rationale = rationale;
        this.callbacks = callbacks;
    }

    static Chain find(int requestCode) {
        return RUNNING.get(requestCode);
    }

    void run(Context context) {
        for (String permission : permissions) {
            if (!Permissions.hasPermission(context, permission)) {
                (Permissions.schedulerFor(context, permission) != null ? features : runtime).add(permission);
            }
        }
        if (runtime.isEmpty() && features.isEmpty()) {
            report(context);
            return;
        }
        RUNNING.put(requestCode, this);
        Intent intent = new Intent(context, PermissionRequestActivity.class)
                .putExtra(PermissionRequestActivity.EXTRA_REQUEST, requestCode);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    void start(PermissionRequestActivity activity) {
        host = activity;
        if (runtime.isEmpty()) {
            nextFeature();
            return;
        }
        List<String> refusedBefore = new ArrayList<>();
        for (String permission : runtime) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                refusedBefore.add(permission);
            }
        }
        if (rationale != null && !refusedBefore.isEmpty()) {
            rationale.onRationale(requestCode, refusedBefore);
        }
        ActivityCompat.requestPermissions(activity, runtime.toArray(new String[0]), requestCode);
    }

    void onRuntimeResult(String[] requested, int[] results) {
        for (int i = 0; i < requested.length && i < results.length; i++) {
            // A refusal the system will not ask about again can only be undone in the app's settings.
            if (results[i] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(host, requested[i])) {
                permanentlyDenied.add(requested[i]);
            }
        }
        nextFeature();
    }

    /** Asks for the next feature permission still missing; reports once none is left. */
    void nextFeature() {
        while (!features.isEmpty()) {
            String permission = features.remove(0);
            if (Permissions.hasPermission(host, permission)) {
                continue;
            }
            host.started = false;
            try {
                Permissions.schedulerFor(host, permission).scheduleRequestPermission(host, this, requestCode);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // A scheduler that opened a screen resumes the chain from onActivityResult.
            if (host.started) {
                return;
            }
        }
        RUNNING.remove(requestCode);
        host.finish();
        report(host.getApplicationContext());
    }

    private void report(Context context) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            (Permissions.hasPermission(context, permission) ? granted : denied).add(permission);
        }
        if (!granted.isEmpty()) {
            callbacks.onPermissionGranted(requestCode, granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callbacks.onPermissionDenied(requestCode, denied, permanentlyDenied);
        }
        callbacks.onFinishPermissionRequest(requestCode);
    }
}
