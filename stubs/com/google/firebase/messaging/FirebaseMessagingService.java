// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), only newer incompatible versions served: only the members this app calls.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * No delivery machinery: a run builds a RemoteMessage (RemoteMessage.Builder) and calls
 * onMessageReceived on the service it set up (Robolectric.setupService).
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
