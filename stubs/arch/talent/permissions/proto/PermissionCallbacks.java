// Stand-in for the permission framework arch.talent.permissions, not served by any registry: only the members this app calls.
package arch.talent.permissions.proto;

import java.util.List;

/**
 * The outcome of one request: the granted ones (and whether that is all of them), the denied ones
 * (and which of those the system will not ask for again), then the end of the request.
 */
public interface PermissionCallbacks {
    void onPermissionGranted(int requestCode, List<String> granted, boolean allGranted);

    void onPermissionDenied(int requestCode, List<String> denied, List<String> permanentlyDenied);

    void onFinishPermissionRequest(int requestCode);
}
