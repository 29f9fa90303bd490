/*
 * Binds an RxJava observer's lifetime to an activity held through a WeakReference: onSubscribe
 * stores the Disposable, and every callback then asks CommonUtil.isValidateActivity whether the
 * activity is still usable, disposing the subscription when it is not. A subclass override that
 * skips super skips that check for its event.
 */
package com.renrafen.callerlive.utils.rxhelper;

import android.app.Activity;

import com.renrafen.callerlive.utils.CommonUtil;

import java.lang.ref.WeakReference;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer tied weakly to an activity. Once the activity is gone (null, finishing or destroyed)
 * the subscription is disposed, so nothing more is delivered; subclasses call super in onNext,
 * onComplete and onError to get that check.
 */
public abstract class ARxObserver<T> implements Observer<T> {
    private final WeakReference<Activity> mActivity;
    private Disposable mDisposable;

    public ARxObserver(Activity activity) {
        // Weak, so a pending stream does not keep a closed activity in memory.
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void onSubscribe(Disposable d) {
        mDisposable = d;
        // Checked at subscription too, so a stream started after the activity is gone is cut
        // before any item.
        disposeIfActivityGone();
    }

    @Override
    public void onNext(T t) {
        disposeIfActivityGone();
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        disposeIfActivityGone();
    }

    @Override
    public void onComplete() {
        disposeIfActivityGone();
    }

    private void disposeIfActivityGone() {
        // The null check covers a callback before onSubscribe; isDisposed avoids disposing twice.
        if (mDisposable != null && !mDisposable.isDisposed() && !CommonUtil.isValidateActivity(mActivity.get())) {
            mDisposable.dispose();
        }
    }
}
