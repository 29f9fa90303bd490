/*
 * Opens the guide screen from a background worker after a short pause. launchService queues an
 * intent, and onHandleIntent sleeps 800 ms and then starts SystemGuideActivity in a new task.
 */
package com.renrafen.callerlive.permissonguide;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class SystemGuideService extends IntentService{

    /**
     * IntentService needs a no-argument constructor; the name labels its worker thread.
     */
    public SystemGuideService(){
        super("SystemGuideService");
    }

    public static void launchService(Context context) {
        context.startService(new Intent(context, SystemGuideService.class));
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Null means the service can only be started, not bound.
        return null;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        try {
            // If the sleep is interrupted, the stack trace is printed and the activity is still
            // launched at once.
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Intent guideIntent = new Intent(this, SystemGuideActivity.class);
        // Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK because there
        // is no calling activity task.
        guideIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(guideIntent);

    }
}
