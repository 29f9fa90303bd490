/*
 * Keeps an in-memory map from phone number to its tag entity, loaded once from
 * ContactNumberTagHelper, and writes tag changes to the database before updating that map. Both
 * insert overloads check their input and run the database write inside an RxJava Observable
 * composed with SchedulersCompat.applyIoSchedulers. They put the new entry into the cache only
 * after the write succeeds, then report true or false to the Callback. Callers read the cache
 * through getAllNumberTagMap, which loads it on first use, so writes made through this class show
 * up in the map callers see.
 */
package com.renrafen.callerlive.db.util;

import android.text.TextUtils;

import com.renrafen.callerlive.businessinterface.Callback;
import com.renrafen.callerlive.db.bean.ContactNumberTagEntity;
import com.renrafen.callerlive.utils.rxhelper.SchedulersCompat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.Map;

public class ContactNumberTagUtil {
    /**
     * Null until the first initCache call. After that the same synchronized map is kept and handed
     * out directly.
     */
    private static Map<String, ContactNumberTagEntity> cache;

    private ContactNumberTagUtil() {
    }

    /**
     * The null check and the assignment run under the class lock, so concurrent first callers
     * cause only one full load from the helper.
     */
    public static synchronized void initCache() {
        if (cache == null) {
            cache = Collections.synchronizedMap(ContactNumberTagHelper.getInstance().getAllNumberTagMap());
        }
    }

    public static Map<String, ContactNumberTagEntity> getAllNumberTagMap() {
        initCache();
        // Returns the live cache, so a caller's puts or removes change the map every other caller
        // sees.
        return cache;
    }

    public static void insertOrReplaceNumberTag(final ContactNumberTagEntity entity, final Callback callback) {
        // A null entity or an empty number is rejected before any scheduling, and the callback
        // gets false right away on the calling thread.
        if (entity == null || TextUtils.isEmpty(entity.getPhone_number())) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                if (emitter != null && !emitter.isDisposed()) {
                    long id = ContactNumberTagHelper.getInstance().insertOrReplaceNumberTag(
                            entity.getPhone_number(),
                            entity.getPhone_number_tag());
                    // A returned id of -1 is treated as a failed write, and the cache is left as
                    // it was.
                    if (id == -1) {
                        emitter.onNext(false);
                    } else {
                        // Stores the caller's own entity object under its number, replacing any
                        // earlier tag for that number.
                        getAllNumberTagMap().put(entity.getPhone_number(), entity);
                        emitter.onNext(true);
                    }
                    emitter.onComplete();
                }
            }
        }).compose(SchedulersCompat.<Boolean>applyIoSchedulers()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean result) {
                if (callback != null) {
                    // A null result counts as failure, so the callback receives only a plain true
                    // or false.
                    callback.onResult(result != null && result);
                }
            }

            @Override
            public void onError(Throwable e) {
                // An exception from the database write ends here and is reported to the callback
                // as false.
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onComplete() {

            }
        });

    }

    public static void insertOrReplaceNumberTag(final String phoneNumber, final String tag, final Callback callback) {
        // Unlike the entity overload, this one also rejects an empty tag.
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(tag)) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                if (emitter != null && !emitter.isDisposed()) {
                    long id = ContactNumberTagHelper.getInstance().insertOrReplaceNumberTag(
                            phoneNumber,
                            tag);
                    if (id == -1) {
                        emitter.onNext(false);
                    } else {
                        // Builds a fresh entity holding the id returned by the write, so the
                        // cached entry carries the database id.
                        getAllNumberTagMap().put(phoneNumber, new ContactNumberTagEntity(id, phoneNumber, tag));
                        emitter.onNext(true);
                    }
                    emitter.onComplete();
                }
            }
        }).compose(SchedulersCompat.<Boolean>applyIoSchedulers()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean result) {
                if (callback != null) {
                    callback.onResult(result != null && result);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onComplete() {

            }
        });

    }
}
