/*
 * Static helpers over the block-number table, keyed by the phone number text as given. Adding
 * checks for an existing row first, so this path stores a number at most once. Deleting removes
 * the matching row if there is one. Matches are exact string comparisons, so two formats of the
 * same number count as different numbers.
 */
package com.renrafen.callerlive.db.util;

import android.text.TextUtils;

import com.renrafen.callerlive.CallerLiveApplication;
import com.renrafen.callerlive.db.bean.BlockNumEntity;
import com.renrafen.callerlive.db.dao.BlockNumEntityDao;

import java.util.List;

public class BlockNumDbUtil {

    public static boolean isBlockNum(String num){
        // Empty or null numbers are never blocked here, and no query is made for them.
        if (TextUtils.isEmpty(num)) {
            return false;
        }
        // A list is fetched rather than a single row, so any number of matching rows gives true.
        List<BlockNumEntity> blockNumEntities = getDao().queryBuilder()
                .where(BlockNumEntityDao.Properties.Phone_number.eq(num))
                .list();
        return (blockNumEntities != null && blockNumEntities.size()>0);
    }

    public static void addNumToBlockList(String num){
        // An existing row makes the call a no-op, which keeps each number to one row when added
        // through here.
        BlockNumEntity blockNumEntity = getDao().queryBuilder().where(BlockNumEntityDao.Properties.Phone_number.eq(num)).unique();
        if (blockNumEntity != null) {
            return;
        }
        blockNumEntity=new BlockNumEntity();
        blockNumEntity.setPhone_number(num);
        getDao().insertOrReplace(blockNumEntity);
    }

    public static void deleteNumFromBlockList(String num){
        BlockNumEntity blockNumEntity = getDao().queryBuilder().where(BlockNumEntityDao.Properties.Phone_number.eq(num)).unique();
        if (blockNumEntity != null) {
            getDao().delete(blockNumEntity);
        }
    }

    public static List<BlockNumEntity> getAll(){
        return getDao().queryBuilder().list();
    }

    private static BlockNumEntityDao getDao(){
        return CallerLiveApplication.get().getDaoSession().getBlockNumEntityDao();
    }
}
