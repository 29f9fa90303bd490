/*
 * Transformers for compose(): subscription happens on Schedulers.io() for blocking work or
 * Schedulers.computation() for CPU work, and every item, error and completion is delivered on the
 * Android main thread.
 */
package com.renrafen.callerlive.utils.rxhelper;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Transformers for compose(): work on a background scheduler, results on the main thread.
 */
public class SchedulersCompat {

    /**
     * Static factories only; never instantiated.
     */
    private SchedulersCompat() {
    }

    public static <T> ObservableTransformer<T, T> applyIoSchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> applyComputationSchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }
}
