/*
 * Holds three process-wide execution targets: a main-thread Handler, a Handler on the
 * "Database-Handler-Thread" looper that runs posted work one task at a time in order, and a cached
 * thread pool. All three are created by the static initializer, so each static method can be used
 * without first calling init.
 */
package com.renrafen.callerlive.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadHelper {

    private static boolean isInitialized = false;
    private static Handler mHandler;
    private static Handler mDbHandler;
    private static ExecutorService mExecutorService;

    static final String TAG = "ThreadHelper";

    static {
        init();
    }

    // 避免反复init创建handler，所有上层可以反复调用init
    public static void init() {
        // The flag makes repeat calls return without creating a second handler thread or pool.
        if (!isInitialized) {
            isInitialized = true;
            mHandler = new Handler(Looper.getMainLooper());

            HandlerThread handlerThread = new HandlerThread("Database-Handler-Thread");
            handlerThread.start();
            mDbHandler = new Handler(handlerThread.getLooper());

            mExecutorService = Executors.newCachedThreadPool();
        }
    }

    public static boolean isUiThread() {
        // True when the current thread is the one that owns the main looper.
        return Thread.currentThread() == mHandler.getLooper().getThread();
    }

    public static void post(Runnable r) {
        mHandler.post(r);
    }

    public static void postDelayed(Runnable r, long delayMs) {
        mHandler.postDelayed(r, delayMs);
    }

    public static void removePost(Runnable r) {
        mHandler.removeCallbacks(r);
    }

    public static void postToDbThreadDelayed(Runnable r, long delayMs) {
        mDbHandler.postDelayed(r, delayMs);
    }

    public static void postToDbThread(Runnable r) {
        // A zero delay queues the task behind work already posted to the database thread; it never
        // runs inline, even when called from that thread.
        mDbHandler.postDelayed(r, 0);
    }

    public static ExecutorService getBGThreadExecutor() {
        return mExecutorService;
    }

    public static void postToBGPool(Runnable r) {
        mExecutorService.execute(r);
    }
}
