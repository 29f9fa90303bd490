/*
 * Static helpers over the greenDAO block-log table, fetching the DAO from the application's
 * session on each call. A caller stages an entity in the public static field. insertBlockLog then
 * attaches the call-log id to it, writes it, refreshes BlockDetector's cache for that id and
 * clears the field, so a staged entity is written at most once. The remaining methods look rows up
 * by call-log id or count them.
 */
package com.renrafen.callerlive.db.util;

import android.text.TextUtils;

import com.renrafen.callerlive.CallerLiveApplication;
import com.renrafen.callerlive.db.bean.BlockLogEntity;
import com.renrafen.callerlive.db.dao.BlockLogEntityDao;
import com.renrafen.callerlive.utils.BlockDetector;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class BlockLogDbUtil {

    /**
     * Pending entity for insertBlockLog. Null means nothing is staged, and insertBlockLog then
     * does nothing.
     */
    public static BlockLogEntity blockLogEntity;

    public static void insertBlockLog(String call_log_id) {
        if (null != blockLogEntity) {
            blockLogEntity.setCall_log_id(call_log_id);
            getDao().insertOrReplace(blockLogEntity);
            BlockDetector.updateBlockLogCache(call_log_id);
            // Cleared only after the write and the cache refresh, so a second call without a new
            // staged entity writes nothing.
            blockLogEntity = null;
        }
    }

    public static BlockLogEntity getBlockLogEntityByLogId(String call_log_id) {
        // Empty or null ids return null without a query, so isBlockLog gives false for them.
        if (TextUtils.isEmpty(call_log_id)) {
            return null;
        }
        return getDao().queryBuilder().where(BlockLogEntityDao.Properties.Call_log_id.eq(call_log_id)).unique();
    }

    public static List<BlockLogEntity> getAll(){
        return getDao().queryBuilder().list();
    }

    public static long getBlockedPhoneNumberCount() {
        QueryBuilder<BlockLogEntity> queryBuilder = getDao().queryBuilder();
        // Rows without a phone number are left out of the count.
        queryBuilder.where(BlockLogEntityDao.Properties.Phone_number.isNotNull());
        queryBuilder.distinct();
        return queryBuilder.count();
    }

    public static boolean isBlockLog(String call_log_id) {
        return getBlockLogEntityByLogId(call_log_id) != null;
    }

    private static BlockLogEntityDao getDao(){
        return CallerLiveApplication.get().getDaoSession().getBlockLogEntityDao();
    }

}
