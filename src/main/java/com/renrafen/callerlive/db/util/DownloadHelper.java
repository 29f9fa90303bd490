/*
 * Static wrappers over the DownloadEntityDao from the application's DaoSession, storing one row
 * for each saved download segment.
 */
package com.renrafen.callerlive.db.util;

import com.renrafen.callerlive.CallerLiveApplication;
import com.renrafen.callerlive.db.bean.DownloadEntity;
import com.renrafen.callerlive.db.dao.DownloadEntityDao;

import java.util.List;

public class DownloadHelper {

    public static void insert(DownloadEntity entity) {
        // insertOrReplace makes saving a row whose key already exists overwrite that row.
        getDao().insertOrReplace(entity);
    }

    public static void delete(DownloadEntity entity) {
        getDao().delete(entity);
    }

    public static List<DownloadEntity> getAll(String url) {
        // Returns every saved segment for one URL ordered by thread id, and DownloadManager reads
        // the last element as the segment that ends the file.
        return getDao().queryBuilder().where(
                DownloadEntityDao.Properties.Download_url.eq(url)
        ).orderAsc(DownloadEntityDao.Properties.Thread_id)
                .list();
    }

    private static DownloadEntityDao getDao() {
        return CallerLiveApplication.get().getDaoSession().getDownloadEntityDao();
    }
}
