/*
 * Records each turn of a switch to on or off as a timestamped row, and adds up from those rows how
 * many days it has been on. insert posts the write to the database thread, while getGuardedDays
 * reads all rows on the caller's thread and pairs them up.
 */
package com.renrafen.callerlive.db.util;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.renrafen.callerlive.CallerLiveApplication;
import com.renrafen.callerlive.db.bean.SwitchEntity;
import com.renrafen.callerlive.db.dao.SwitchEntityDao;
import com.renrafen.callerlive.utils.ThreadHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 开关数据库操作类
 */
public class SwitchDbUtil {

    @Retention(RetentionPolicy.SOURCE)
    public @interface SwitchStatus {
    }

    public static final String ON = "on";
    public static final String OFF = "off";

    /**
     * The timestamp is taken here on the calling thread, so the stored time is the moment of the
     * call even if the database thread runs the insert later.
     */
    public static void insert(@SwitchStatus String status) {
        synchronized (SwitchEntity.class) {
            final SwitchEntity switchEntity = new SwitchEntity();
            switchEntity.setStatus(status);
            switchEntity.setTimestamp(String.valueOf(System.currentTimeMillis()));
            ThreadHelper.postToDbThread(new Runnable() {
                @Override
                public void run() {
                    getDao().insert(switchEntity);
                }
            });
        }
    }

    private static List<SwitchEntity> getAll() {
        return getDao().queryBuilder().list();
    }

    /**
     * 获取守护的天数
     */
    public static int getGuardedDays(String status) {
        List<SwitchEntity> data = getAll();
        // Having no rows gives 0, which is the only way to get a result below 1.
        if (data == null || data.size() == 0) {
            return 0;
        }

        long currentDuration = 0;
        // For ON, the newest row is taken as the start of the current on period. That period is
        // measured up to now, and the row is then dropped so only finished periods remain.
        if (TextUtils.equals(status, ON)) {
            int lastIndex = data.size() - 1;
            SwitchEntity entity = data.get(lastIndex);
            if (entity != null) {
                currentDuration = System.currentTimeMillis() - Long.valueOf(entity.getTimestamp());
                data.remove(lastIndex);
            }
        } else if (TextUtils.equals(status, OFF)) {
            // do nothing
        }

        long pastDuration = 0;
        // Past periods count only when the remaining rows form whole pairs; with an odd count they
        // are all skipped.
        if (data.size() > 0 && data.size() % 2 == 0) {
            // Walks the pairs from the newest back, reading the later row of each pair as on and
            // the earlier as off. For example, timestamps 1000, 5000 and 9000 with status ON drop
            // 9000 as the current start and add 5000 - 1000 = 4000 ms.
            for (int i = data.size() - 1; i >= 1; i = i - 2) {
                long on = Long.valueOf(data.get(i).getTimestamp());
                long off = Long.valueOf(data.get(i - 1).getTimestamp());
                // A pair whose later timestamp is smaller than its earlier one adds nothing, so
                // the sum never goes negative.
                if (on >= off) {
                    pastDuration = pastDuration + (on - off);
                }
            }
        }
        // Integer division floors the total to whole days and then adds 1. Any total under a day
        // gives 1, and exactly one day gives 2.
        return (int) ((pastDuration + currentDuration) / DateUtils.DAY_IN_MILLIS) + 1;
    }


    private static SwitchEntityDao getDao() {
        return CallerLiveApplication.get().getDaoSession().getSwitchEntityDao();
    }
}
