/*
 * Broadcast receiver that starts the phone listener service through StartServiceUtils for every
 * broadcast it gets, without looking at the intent.
 */
package com.renrafen.callerlive.callservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrafen.callerlive.target26.StartServiceUtils;

public class CallReveiver extends BroadcastReceiver {
    public CallReveiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StartServiceUtils.startPhoneListenerService(context);
    }
}
