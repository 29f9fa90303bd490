/*
 * Receiver that asks for the phone listener service to start each time it fires.
 */
package com.renrafen.callerlive.callservice.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrafen.callerlive.target26.StartServiceUtils;

/**
 * Registered at runtime for ACTION_TIME_TICK: once a minute makes sure the phone listener service
 * runs.
 */
public class TimeTickerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called on every tick, even when the service is already up.
        StartServiceUtils.startPhoneListenerService(context);
    }
}
