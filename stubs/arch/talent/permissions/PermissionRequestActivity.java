// Stand-in for the permission framework arch.talent.permissions, not served by any registry: only the members this app calls.
package arch.talent.permissions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import arch.talent.permissions.proto.Starter;

/**
 * Invisible screen a request runs in: it receives the system dialog's result and the results of
 * the settings screens the schedulers open, and finishes when the request is done.
 */
public class PermissionRequestActivity extends Activity implements Starter {
    static final String EXTRA_REQUEST = "arch.talent.permissions.request";

    boolean started;
    private Chain chain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chain = Chain.find(getIntent().getIntExtra(EXTRA_REQUEST, 0));
        // Nothing to resume when the request is gone (the process was restarted).
        if (chain == null) {
            finish();
            return;
        }
        chain.start(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        chain.onRuntimeResult(permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from a settings screen: the checkers, not the result code, tell what was granted.
        chain.nextFeature();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        started = true;
    }
}
