/*
 * Answers whether a given service class has a running instance in the system's running-service
 * list, doing the lookup inside an RxJava Observable and passing the result to a Callback. A null
 * service class or null callback short-circuits: the callback, if present, gets false at once with
 * no lookup. The threads for the lookup and for the callback come from SchedulersCompat.
 */
package com.renrafen.callerlive.ui;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;

import com.renrafen.callerlive.utils.CommonUtil;
import com.renrafen.callerlive.utils.rxhelper.SchedulersCompat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.List;

public class ServiceRunningChecker {
    /**
     * Private constructor: only the static method is meant to be used.
     */
    private ServiceRunningChecker() {}

    public static void checkServiceRunning(final Context context, final Class targetService, final Callback callback) {
        // A null target with a callback reports false synchronously on the caller's thread.
        if (targetService == null || callback == null) {
            if(callback != null) {
                callback.onResult(targetService, false);
            }
            return;
        }

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                boolean isRunning = false;
                // getSystemService may return null; the result then stays false.
                ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    List<ActivityManager.RunningServiceInfo> serviceList
                            = am.getRunningServices(Integer.MAX_VALUE);
                    if (!CommonUtil.isEmpty(serviceList)) {
                        // Matching is by component name built from the context's package and the
                        // class, so a same-named class in another package does not match.
                        ComponentName serviceName = new ComponentName(context, targetService);
                        for(ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
                            if (serviceInfo.service.equals(serviceName)) {
                                isRunning = true;
                                break;
                            }
                        }
                    }
                }
                // Exactly one value is emitted, then completion.
                emitter.onNext(isRunning);
                emitter.onComplete();
            }
        }).compose(SchedulersCompat.<Boolean>applyComputationSchedulers())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isRunning) throws Exception {
                        // A null value counts as not running; the class is handed back to the
                        // callback unchanged.
                        callback.onResult(targetService, (isRunning != null && isRunning.booleanValue()));
                    }
                });
    }


    public interface Callback {
        public void onResult(Class<Service> serviceClass, boolean isRunning);
    }
}
