/*
 * Tracks activities through Application lifecycle callbacks from one lazily created singleton.
 * Each creation stores a weak reference to that activity and raises a counter, and each
 * destruction lowers it. Nothing updates until registerActivityCallbacks runs, and registering
 * twice would count each event twice.
 */
package com.renrafen.callerlive.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.renrafen.callerlive.CallerLiveApplication;

import java.lang.ref.WeakReference;

public class ActivityManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Points to the most recently created activity, not the resumed one, so returning to an
     * earlier screen leaves it unchanged. It is null before any creation or once the activity is
     * collected.
     */
    private WeakReference<Activity> currentActivityWeakRef;
    /**
     * Created minus destroyed; for example, three created and one destroyed gives 2.
     */
    private int mAliveActivityCount = 0;

    private ActivityManager() {
    }

    public static ActivityManager get() {
        return ActivityManagerHolder.instance;
    }


    public Activity getCurrentActivity() {
        Activity currentActivity = null;
        if (currentActivityWeakRef != null) {
            currentActivity = currentActivityWeakRef.get();
        }
        return currentActivity;
    }


    public void registerActivityCallbacks() {
        CallerLiveApplication.get().registerActivityLifecycleCallbacks(this);
    }

    public void unregisterActivityLifecycleCallbacks() {
        CallerLiveApplication.get().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mAliveActivityCount++;
        currentActivityWeakRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mAliveActivityCount--;
    }

    public int getAliveActivityCount() {
        return mAliveActivityCount;
    }

    /**
     * The holder class defers creating the instance until get() first touches it.
     */
    private static class ActivityManagerHolder {
        private static ActivityManager instance = new ActivityManager();
    }
}
