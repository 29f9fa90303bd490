/*
 * Schedules one-shot FirebaseJobService jobs through FirebaseJobDispatcher and builds their tags
 * as a fixed prefix plus a theme id, which FirebaseJobService matches with startsWith.
 */
package com.renrafen.callerlive.fcm;

import android.os.Bundle;

import com.renrafen.callerlive.CallerLiveApplication;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;

public class JobScheduledManager {
    public static final String JOB_DOWNLOAD_THEME = "job_download_theme_";
    public static final String JOB_LOAD_IMAGE = "job_load_image_";

    /**
     * The job runs once, right away, as soon as any network is available, and the bundle becomes
     * the job's extras. If the application instance is not available yet, the call does nothing.
     */
    public static void startSimpleJob(String jobTag, Bundle bundle) {
        CallerLiveApplication application = CallerLiveApplication.get();
        if (application == null) {
            return;
        }
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(application));
        Job job = dispatcher.newJobBuilder()
                .setService(FirebaseJobService.class)
                .setTag(jobTag)
                .setExtras(bundle)
                .setRecurring(false)
                .addConstraint(Constraint.ON_ANY_NETWORK)
                .setTrigger(Trigger.NOW)
                .build();
        dispatcher.schedule(job);
    }

    /**
     * For example, theme id "42" gives the tag "job_download_theme_42".
     */
    public static String getDownloadThemeTag(String themeId) {
        return JOB_DOWNLOAD_THEME + themeId;
    }

    public static String getLoadImageTag(String themeId) {
        return JOB_LOAD_IMAGE + themeId;
    }
}
