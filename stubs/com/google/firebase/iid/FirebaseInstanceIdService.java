// Stand-in for Firebase Instance ID (com.google.firebase.iid), only newer incompatible versions served: only the members this app calls.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Nothing calls onTokenRefresh here: the token never changes once made. */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
