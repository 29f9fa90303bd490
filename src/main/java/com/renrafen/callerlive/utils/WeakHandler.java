package com.renrafen.callerlive.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Handler wrapper whose message queue holds posted runnables only weakly: this object keeps them
 * until they run or are removed, so a pending post does not keep its owner (e.g. an activity)
 * alive once the owner drops this handler.
 */
public class WeakHandler {
    private final Handler mHandler;
    /**
     * Queued wrapper -> the runnable it stands for.
     */
    private final Map<WeakRunnable, Runnable> mPending = new IdentityHashMap<>();

    public WeakHandler() {
        mHandler = new Handler();
    }

    public WeakHandler(Looper looper) {
        mHandler = new Handler(looper);
    }

    public final boolean post(Runnable r) {
        return mHandler.post(track(r));
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return mHandler.postDelayed(track(r), delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        synchronized (mPending) {
            Iterator<Map.Entry<WeakRunnable, Runnable>> it = mPending.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<WeakRunnable, Runnable> entry = it.next();
                if (entry.getValue() == r) {
                    mHandler.removeCallbacks(entry.getKey());
                    it.remove();
                }
            }
        }
    }

    private WeakRunnable track(Runnable r) {
        WeakRunnable wrapper = new WeakRunnable(this, r);
        synchronized (mPending) {
            mPending.put(wrapper, r);
        }
        return wrapper;
    }

    private static class WeakRunnable implements Runnable {
        private final WeakReference<WeakHandler> mOwner;
        private final WeakReference<Runnable> mDelegate;

        WeakRunnable(WeakHandler owner, Runnable delegate) {
            mOwner = new WeakReference<>(owner);
            mDelegate = new WeakReference<>(delegate);
        }

        @Override
        public void run() {
            WeakHandler owner = mOwner.get();
            Runnable delegate = mDelegate.get();
            if (owner != null) {
                synchronized (owner.mPending) {
                    owner.mPending.remove(this);
                }
            }
            if (delegate != null) {
                delegate.run();
            }
        }
    }
}
