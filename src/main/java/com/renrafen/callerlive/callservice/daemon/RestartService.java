/*
 * Short-lived service that restarts the phone listener service and then ends itself.
 */
package com.renrafen.callerlive.callservice.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renrafen.callerlive.target26.StartServiceUtils;

/**
 * Started after the after-call screen closes: brings the background services back up, then stops.
 */
public class RestartService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        StartServiceUtils.startPhoneListenerService(this);
        // Stopping by startId leaves the service running if a newer start request has already
        // arrived.
        stopSelf(startId);
        // If the process is killed, the system does not recreate this service.
        return START_NOT_STICKY;
    }
}
