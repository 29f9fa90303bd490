/*
 * Process-wide singleton that answers "is this number blocked" from an in-memory map of number to
 * flag, loading it from the database on first use through getCache. Add and delete run the
 * database change inside a DbDataOperator, then in onFinish set the cache entry before calling the
 * callback's onComplete. An empty number stands for hidden callers: it never reaches the database
 * and instead toggles the hidden-switch preference, posting HiddenSwitchUpdateEvent on EventBus
 * when the value changes.
 */
package com.renrafen.callerlive.db.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.renrafen.callerlive.CallerLiveApplication;
import com.renrafen.callerlive.event.HiddenSwitchUpdateEvent;
import com.renrafen.callerlive.utils.BlockDetector;
import com.renrafen.callerlive.utils.CallerPreference;
import com.renrafen.callerlive.utils.DbDataOperator;

import org.greenrobot.eventbus.EventBus;

public class BlockNumberOperator {

    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile BlockNumberOperator instance;

    /**
     * Application context, so a singleton that lives as long as the process holds no activity.
     */
    private Context mContext;

    /**
     * 缓存黑名单号码
     */
    private ArrayMap<String, Boolean> mCache;

    private BlockNumberOperator() {
        mContext = CallerLiveApplication.get().getApplicationContext();
    }

    public static BlockNumberOperator getInstance() {
        if (instance == null) {
            synchronized (BlockNumberOperator.class) {
                if (instance == null) {
                    instance = new BlockNumberOperator();
                }
            }
        }
        return instance;
    }

    //access db
    public boolean isBlockNum(String phoneNumber) {
        // Empty or null number: blocked exactly when the hidden-caller switch is on.
        if (TextUtils.isEmpty(phoneNumber)) {
            return CallerPreference.getHiddenSwitch(mContext);
        }
        if (mCache != null) {
            Boolean isBlocked = mCache.get(phoneNumber);
            // A number missing from the cache counts as not blocked.
            if (isBlocked == null) {
                return false;
            }
            return isBlocked;
        } else {
            // Only reached before any cache exists. The whole block list is cached first, since
            // from then on a number missing from the cache counts as not blocked.
            getCache();
            // getCache leaves mCache non-null, so this call takes the cache branch and recurses
            // only once.
            return isBlockNum(phoneNumber);
        }
    }

    public void addNumToBlockList(final String phoneNumber, final Callback callback) {
        if (null != callback) {
            callback.onStart();
        }

        // Hidden-caller case: the switch is set and onComplete runs synchronously with operation
        // 1, without any database work.
        if (TextUtils.isEmpty(phoneNumber)) {
            modifyHiddenBlockSwitch(true, mContext);
            if (null != callback) {
                callback.onComplete(1, phoneNumber);
            }
            return;
        }

        new DbDataOperator() {
            @Override
            public Object doInDbThread() {
                BlockNumDbUtil.addNumToBlockList(phoneNumber);
                return super.doInDbThread();
            }

            @Override
            public void onFinish(Object object) {
                super.onFinish(object);
                // The cache changes only after the database write finishes, so isBlockNum sees the
                // old state until then.
                updateCache(phoneNumber, true);
                if (null != callback) {
                    callback.onComplete(1, phoneNumber);
                }
            }
        }.start();
    }

    public void deleteNumFromBlockList(final String phoneNumber, final Callback callback) {
        if (null != callback) {
            callback.onStart();
        }

        // Mirror of the add path: clears the hidden switch and completes with -1 synchronously.
        if (TextUtils.isEmpty(phoneNumber)) {
            modifyHiddenBlockSwitch(false, mContext);
            if (null != callback) {
                callback.onComplete(-1, phoneNumber);
            }
            return;
        }

        new DbDataOperator() {
            @Override
            public Object doInDbThread() {
                BlockNumDbUtil.deleteNumFromBlockList(phoneNumber);
                return super.doInDbThread();
            }

            @Override
            public void onFinish(Object object) {
                super.onFinish(object);
                updateCache(phoneNumber, false);
                if (null != callback) {
                    callback.onComplete(-1, phoneNumber);
                }
            }
        }.start();
    }

    public void updateCache(String phoneNumber, boolean isBlock) {
        // getCache loads the whole block list first, so one change never stands for the list.
        getCache().put(phoneNumber, isBlock);
    }

    /**
     * Makes an empty map without reading the database. If this runs before getCache, every number
     * reads as not blocked until entries are put.
     */
    public void initCache() {
        if (mCache == null) {
            mCache = new ArrayMap<>();
        }
    }

    public ArrayMap<String, Boolean> getCache() {
        // The database is read only when no map exists yet. The map is assigned before the list is
        // handed to BlockDetector.createBlockCache.
        if (mCache == null) {
            mCache = new ArrayMap<>();
            BlockDetector.createBlockCache(BlockNumDbUtil.getAll(), mContext);
        }
        return mCache;
    }

    /*
    * 处理隐藏开关
    * */
    private void modifyHiddenBlockSwitch(boolean isBlock, Context context) {
        if (null == context) {
            return;
        }
        // Writes the preference and posts the event only on a real change, so repeated calls post
        // no duplicate events.
        if (isBlock != CallerPreference.getHiddenSwitch(context)) {
            CallerPreference.updateHiddenSwitch(context, isBlock);
            EventBus.getDefault().post(new HiddenSwitchUpdateEvent());
        }
    }

    /**
     * onStart always runs synchronously before any work. onComplete runs either at once, for an
     * empty number, or from the DbDataOperator's onFinish.
     */
    public interface Callback {
        void onStart();

        /**
         * 数据操作结束
         * @param operation 1:add -1:delete
         */
        void onComplete(int operation, String phoneNumber);
    }
}
