/*
 * Keeps a weak reference to whatever activity callers last pass to setCurrentActivity, in a
 * singleton created on the first get(). getCurrentActivity returns null if nothing was set or the
 * activity has been collected, so callers must check the result.
 */
package com.renrafen.callerlive.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityManagerUtil {

    private WeakReference<Activity> currentActivityWeakRef;

    private ActivityManagerUtil() {
    }

    public static ActivityManagerUtil get() {
        return ActivityManagerUtilHolder.instance;
    }

    public Activity getCurrentActivity() {
        Activity currentActivity = null;
        if (currentActivityWeakRef != null) {
            currentActivity = currentActivityWeakRef.get();
        }
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        currentActivityWeakRef = new WeakReference<Activity>(currentActivity);
    }

    private static class ActivityManagerUtilHolder {
        private static ActivityManagerUtil instance = new ActivityManagerUtil();
    }
}
