// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), not served by any registry: only the members this app calls.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Turns each ACTION_EXECUTE intent into JobParameters and calls onStartJob on the main thread.
 * A job ends when onStartJob returns false or jobFinished is called; the service stops itself
 * once no job is running.
 */
public abstract class JobService extends Service {
    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "tag";
    static final String EXTRA_EXTRAS = "extras";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<JobParameters> runningJobs = new HashSet<>();
    private int lastStartId;

    public abstract boolean onStartJob(JobParameters job);

    /**
     * This stub never calls it, while the library calls it when a running job must stop early.
     */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        if (intent != null && ACTION_EXECUTE.equals(intent.getAction())) {
            JobParameters job = new JobParameters(intent.getStringExtra(EXTRA_TAG), intent.getBundleExtra(EXTRA_EXTRAS));
            runningJobs.add(job);
            if (!onStartJob(job)) {
                runningJobs.remove(job);
            }
        }
        stopIfIdle();
        return START_NOT_STICKY;
    }

    /** May be called from any thread. Rescheduling is not supported (the app never asks). */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        mainHandler.post(() -> {
            if (runningJobs.remove(job)) {
                stopIfIdle();
            }
        });
    }

    private void stopIfIdle() {
        if (runningJobs.isEmpty()) {
            // stops only if no newer start command has come in
            stopSelf(lastStartId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
