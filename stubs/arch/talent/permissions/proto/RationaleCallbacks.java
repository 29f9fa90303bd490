// Stand-in for the permission framework arch.talent.permissions, not served by any registry: only the members this app calls.
package arch.talent.permissions.proto;

import java.util.List;

/** Told which runtime permissions the user refused before, just ahead of the system dialog. */
public interface RationaleCallbacks {
    void onRationale(int requestCode, List<String> permissions);
}
