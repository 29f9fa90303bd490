/*
 * Handler subclass that only exposes two constructors: one binds to the calling thread's looper,
 * the other to a given looper. It adds no behaviour of its own.
 */
package com.renrafen.callerlive.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler the camera screen's duration ticker and the DIY delete toast post to: on the
 * creating thread's looper, or the one given. Posts run even when the poster has dropped it.
 */
public class WeakHandler extends Handler {

    public WeakHandler() {
        // The no-argument Handler constructor needs a looper on the calling thread and throws
        // without one.
        super();
    }

    public WeakHandler(Looper looper) {
        super(looper);
    }
}
