// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), not served by any registry: only the members this app calls.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

/** Delivers a job to its service at once, as the system would when its trigger fires. */
public final class GooglePlayDriver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    void schedule(Job job) {
        Intent intent = new Intent(JobService.ACTION_EXECUTE)
                .setClass(context, job.service)
                .putExtra(JobService.EXTRA_TAG, job.tag)
                .putExtra(JobService.EXTRA_EXTRAS, job.extras);
        context.startService(intent);
    }
}
