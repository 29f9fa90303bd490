// Stand-in for the permission framework arch.talent.permissions, not served by any registry: only the members this app calls.
package arch.talent.permissions.proto;

import android.app.Activity;
import android.content.Intent;

/** What a scheduler opens its settings screen from; the result resumes the request. */
public interface Starter {
    Activity getActivity();

    void startActivityForResult(Intent intent, int requestCode);
}
