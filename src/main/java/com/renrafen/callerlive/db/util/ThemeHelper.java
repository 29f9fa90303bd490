/*
 * Stores and reads call-screen theme records through the generated ThemeEntityDao, and converts
 * between stored ThemeEntity rows and ThemeItem objects. There are lookups by id, file path,
 * resource, promotion image and the default flag, and updates for download progress and completion
 * as a download proceeds. It also creates user-made "diy" and "album" themes, whose ids come from
 * a prefix plus the next free index, and keeps one theme flagged as default. Server page lists are
 * merged by saveList: rows that left the page are demoted first, and then each item is upserted
 * while keeping its local download and user state. The database is the only shared state, since
 * every method opens the DAO fresh through getDao().
 */
package com.renrafen.callerlive.db.util;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.callerlive.CallerLiveApplication;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.constant.ThemeOrigin;
import com.renrafen.callerlive.db.bean.ContactEntity;
import com.renrafen.callerlive.db.bean.DownloadEntity;
import com.renrafen.callerlive.db.bean.ThemeEntity;
import com.renrafen.callerlive.db.dao.ThemeEntityDao;
import com.renrafen.callerlive.download.DownloadState;
import com.renrafen.callerlive.download.file.FileStorageManager;
import com.renrafen.callerlive.utils.LogUtil;
import com.renrafen.callerlive.utils.MediaUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * All members are static and hold no state of their own, so every result reflects whatever the
 * database holds at the moment of the call.
 */
public class ThemeHelper {
    private static final String TAG = "ThemeHelper";
    /**
     * Diy ids take the form prefix, underscore, index, so index 3 gives "diy_id_3".
     */
    public static final String DIYID_PREFIX = "diy_id";
    public static final String DIYID_SPLIT = "_";
    /**
     * Album ids use a hyphen instead, so index 3 gives "album_id-3".
     */
    public static final String ALBUM_PREFIX = "album_id";
    public static final String ALBUM_SPLIT = "-";
    /**
     * INIT_ID is the index returned when no diy or album row exists, and it is also the floor of
     * the running maximum, so the second theme gets at least 2.
     */
    public static final int INIT_ID = 1;
    /**
     * Page numbers for diy and album rows keep them apart from server page lists when
     * getEntitiesByPage filters on Page.
     */
    public static final int PAGE_FOR_DIY = 1001;
    public static final int PAGE_FOR_ALBUM = 1002;

    /**
     * Only rows whose Res_type is video are returned, in no particular order; getThemesFromDb
     * sorts them afterwards.
     */
    public static List<ThemeEntity> getEntities() {
        return getDao().queryBuilder().where(ThemeEntityDao.Properties.Res_type.eq(ThemeItem.TYPE_VIDEO)).list();
    }

    /**
     * A non-positive size gives null rather than an empty list, and there is no filter or
     * ordering, so which rows come back follows the database's own order.
     */
    public static List<ThemeEntity> getEntities(int size) {
        if (size <= 0) return null;
        return getDao().queryBuilder().limit(size).list();
    }

    /**
     * If several rows share the path, only the first one the query returns is used; diy and album
     * themes are looked up this way because their file path identifies them.
     */
    public static ThemeEntity getEntityByFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) return null;
        List<ThemeEntity> list = getDao().queryBuilder().where(ThemeEntityDao.Properties.FilePath.eq(filePath)).list();
        if (list == null || list.size() == 0) return null;
        return list.get(0);
    }

    /**
     * For diy and album rows, saveDiyItem sets the resource equal to the file path, so a local
     * path can match here as well.
     */
    public static ThemeEntity getThemeEntityByResource(String resource) {
        if (TextUtils.isEmpty(resource)) return null;
        List<ThemeEntity> list = getDao().queryBuilder().where(ThemeEntityDao.Properties.Resource.eq(resource)).list();
        if (list == null || list.size() == 0) return null;
        return list.get(0);
    }

    public static List<ThemeEntity> getThemeEntityListByDownloadState(int downloadState) {
        return getDao().queryBuilder().where(ThemeEntityDao.Properties.DownloadState.eq(downloadState)).list();
    }

    /**
     * Only themes whose origin is INVITE_UPLOAD are removed: first every download record keyed by
     * the theme's resource, then the local file (its delete result is ignored), then the row
     * itself.
     */
    public static void deleteInviteUploadThemeDataById(String themeId) {
        ThemeEntity themeEntity = getThemeEntityById(themeId);
        if (themeEntity == null || themeEntity.getOrigin() != ThemeOrigin.INVITE_UPLOAD) return;
        List<DownloadEntity> all = DownloadHelper.getAll(themeEntity.getResource());
        if (all != null && all.size() > 0) {
            for (DownloadEntity d : all) {
                DownloadHelper.delete(d);
            }
        }
        if (!TextUtils.isEmpty(themeEntity.getFilePath()))
            new File(themeEntity.getFilePath()).delete();
        deleteThemeById(themeEntity.getId());
    }

    /**
     * The path is blanked and the FileStorageManager entry for the same path is marked incomplete
     * before the row is deleted, so the storage manager no longer counts the file as finished.
     */
    public static void deleteEntityByFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) return;
        ThemeEntity entity = getEntityByFilePath(filePath);
        if (entity == null) return;
        updateFilePathById(entity.getId(), "");
        FileStorageManager.getInstance().updateComplete(filePath, false);
        getDao().delete(entity);
    }

    /**
     * Does nothing when the id is empty or no row matches; otherwise it changes only the file path
     * of the first match.
     */
    public static void updateFilePathById(String id, String filePath) {
        if (TextUtils.isEmpty(id)) return;
        List<ThemeEntity> list = getDao().queryBuilder().where(ThemeEntityDao.Properties.Id.eq(id)).list();
        if (list == null || list.size() == 0) return;
        ThemeEntity entity = list.get(0);
        entity.setFilePath(filePath);
        getDao().update(entity);
    }

    /**
     * The download state is set to COMPLETE whatever isComplete is; only the completion flag
     * follows the argument.
     */
    public static void updateCompleteStateByUrl(String url, boolean isComplete) {
        if (TextUtils.isEmpty(url)) return;
        List<ThemeEntity> list = getDao().queryBuilder().where(ThemeEntityDao.Properties.Resource.eq(url)).list();
        if (list == null || list.size() == 0) return;
        ThemeEntity entity = list.get(0);
        entity.setIsComplete(isComplete);
        entity.setDownloadState(DownloadState.COMPLETE);
        getDao().update(entity);
    }

    /**
     * Completion and paused flags are derived from the state: COMPLETE sets isComplete,
     * DOWNLOAD_ERROR sets paused, and any other state clears both. The updated entity is returned,
     * or null when the URL is empty or unknown.
     */
    public static ThemeEntity updateDownloadStateByUrl(String url, int download_state, String filePath) {
        if (TextUtils.isEmpty(url)) return null;
        List<ThemeEntity> list = getDao().queryBuilder().where(ThemeEntityDao.Properties.Resource.eq(url)).list();
        if (list == null || list.size() == 0) return null;
        ThemeEntity entity = list.get(0);
        if (entity != null) {
            entity.setIsComplete(download_state == DownloadState.COMPLETE);
            entity.setPaused(download_state == DownloadState.DOWNLOAD_ERROR);
            entity.setDownloadState(download_state);
            entity.setFilePath(filePath);
            // Media probing runs only for a completed video with a path. For example, a finished
            // download of an ordinary theme gets its sound flags from the file and its duration,
            // while an invite-upload theme gets only the duration.
            if (entity.getRes_type() == ThemeItem.TYPE_VIDEO && download_state == DownloadState.COMPLETE
                    && !TextUtils.isEmpty(filePath)) {
                if (entity.getOrigin() != ThemeOrigin.INVITE_UPLOAD) {
                    entity.setHasAudioTrackSelector(MediaUtil.isMediaHasSound(filePath));
                    entity.setHasSound(entity.getHasAudioTrackSelector());
                }
                entity.setDuration(MediaUtil.getMediaDuration(filePath));
            }
            getDao().update(entity);
        }
        return entity;
    }

    /**
     * Rows come back ordered by Expand, which saveList sets to each item's list position, so a
     * page is read back in the order it was saved. One fixed id is always left out.
     */
    public static List<ThemeEntity> getEntitiesByPage(int page) {
        if (page <= 0 || page > Integer.MAX_VALUE) return null;
        return getDao().queryBuilder().where(
                ThemeEntityDao.Properties.Page.eq(page)
                , ThemeEntityDao.Properties.Res_type.eq(ThemeItem.TYPE_VIDEO)
                , ThemeEntityDao.Properties.Id.notEq("2286")
        ).orderAsc(ThemeEntityDao.Properties.Expand).list();
    }

    public static ThemeEntity getThemeEntityById(String id) {
        if (TextUtils.isEmpty(id)) return null;
        List<ThemeEntity> list = getDao().queryBuilder().where(ThemeEntityDao.Properties.Id.eq(id)).list();
        if (list == null || list.size() == 0) return null;
        return list.get(0);
    }

    public static ThemeEntity getThemeEntityByPromotionImage(String promotionImage) {
        if (TextUtils.isEmpty(promotionImage)) return null;
        List<ThemeEntity> list = getDao().queryBuilder().where(ThemeEntityDao.Properties.Promotion_image.eq(promotionImage)).list();
        if (list == null || list.size() == 0) return null;
        return list.get(0);
    }

    /**
     * Returns the first row flagged default; setAsDefault clears the flag on the others, so
     * normally there is at most one.
     */
    public static ThemeEntity getThemeEntityByDefault() {
        List<ThemeEntity> list = getDao().queryBuilder().where(ThemeEntityDao.Properties.IsDefault.eq(true)).list();
        if (list == null || list.size() == 0) return null;
        return list.get(0);
    }

    public static List<ThemeEntity> getThemeEntitiesByDefault() {
        return getDao().queryBuilder().where(ThemeEntityDao.Properties.IsDefault.eq(true)).list();
    }

    /**
     * insertOrReplace overwrites any row with the same key, which is why most update methods here
     * use insert to write back changes.
     */
    public static long insert(ThemeEntity entity) {
        return getDao().insertOrReplace(entity);
    }

    /**
     * Returns -1 when a row with that id already exists and leaves the row unchanged; otherwise it
     * returns the result of a plain insert.
     */
    public static long insertIfNotExists(ThemeEntity entity) {
        long count = getDao().queryBuilder().where(ThemeEntityDao.Properties.Id.eq(entity.getId())).count();
        if (count == 0) {
            return getDao().insert(entity);
        }
        return -1;
    }

    /**
     * Uses update, so the entity must already be stored. It sets the flag, writes the entity, then
     * clears the flag on every other previously default row. For example, with A default, passing
     * B leaves only B flagged and returns A; if B was already first among the defaults, B itself
     * is returned.
     */
    public static ThemeEntity setAsDefault(ThemeEntity themeItem) {
        if (themeItem == null) return null;
        ThemeEntity oldDefault = null;
        List<ThemeEntity> defs = getThemeEntitiesByDefault(); //get Default of last if has
        if (defs != null && defs.size() > 0) {
            oldDefault = defs.get(0);
        }
        if (!themeItem.getIsDefault())
            themeItem.setIsDefault(true);
        getDao().update(themeItem);

        if (defs != null && defs.size() > 0) { //only one
            for (ThemeEntity e : defs) {
                if (e != null && !TextUtils.equals(themeItem.getId(), e.getId())) {
                    e.setIsDefault(false);
                    getDao().update(e);
                }
            }
        }
        return oldDefault;
    }

    /**
     * Logs the calling thread at error level on every call before reading.
     */
    public static String getFilePath(String id) {
        LogUtil.e(TAG, "getFilePath" + Thread.currentThread().toString());
        if (TextUtils.isEmpty(id)) return null;
        ThemeEntity item = getThemeEntityById(id);
        if (item != null) {
            return item.getFilePath();
        }
        return null;
    }

    /**
     * Each entity is written by its own insertOrReplace call, with no batch or transaction around
     * the loop.
     */
    public static void insert(List<ThemeEntity> entities) {
        if (entities != null && entities.size() > 0) {
            for (ThemeEntity e : entities) {
                insert(e);
            }
        }
    }

    /**
     * Deletes by primary key using a bare entity that carries only the id, so no read happens
     * first.
     */
    public static void deleteThemeById(String id) {
        if (TextUtils.isEmpty(id)) return;
        ThemeEntity entity = new ThemeEntity();
        entity.setId(id);
        getDao().delete(entity);
    }

    /*
     *
     *  业务区
     *
     * */
    //视频自定义
    public static int getDiyIndex() {
        // The next free diy index is the largest stored DiyIndex (null counts as 0), floored at
        // INIT_ID, plus one. For example, stored indexes 3, 7 and null give 8; no rows gives 1.
        // Gaps left by deletions are not reused.
        List<ThemeEntity> all = getDao().queryBuilder().where(
                ThemeEntityDao.Properties.IsDiy.eq(true)).orderDesc(ThemeEntityDao.Properties.DiyIndex).list();
        int diyIndex = INIT_ID;
        if (all == null || all.size() == 0) return diyIndex;
        int maxIndex = INIT_ID;
        for (ThemeEntity e : all) {
            int index = e.getDiyIndex() == null ? 0 : e.getDiyIndex();
            maxIndex = Math.max(maxIndex, index);
        }
        diyIndex = maxIndex + 1;
        return diyIndex;
    }

    //静态相册
    public static int getAlbumIndex() {
        // Same scheme for albums: stored AlbumIndex values 2 and 5 give 6, and no album rows gives
        // 1.
        List<ThemeEntity> all = getDao().queryBuilder().where(
                ThemeEntityDao.Properties.IsAlbum.eq(true)).orderDesc(ThemeEntityDao.Properties.AlbumIndex).list();
        int albumIndex = INIT_ID;
        if (all == null || all.size() == 0) return albumIndex;
        int maxIndex = INIT_ID;
        for (ThemeEntity e : all) {
            int index = e.getAlbumIndex() == null ? 0 : e.getAlbumIndex();
            maxIndex = Math.max(maxIndex, index);
        }
        albumIndex = maxIndex + 1;
        return albumIndex;
    }

    /**
     * A non-positive index returns null, which callers treat as a failure and stop;
     * generateDiyId(5) gives "diy_id_5".
     */
    public static String generateDiyId(int id) {
        if (id <= 0) return null;
        return DIYID_PREFIX + DIYID_SPLIT + id;
    }

    /**
     * generateAlbumId(5) gives "album_id-5"; a non-positive index gives null.
     */
    public static String generateAlbumId(int id) {
        if (id <= 0) return null;
        return ALBUM_PREFIX + ALBUM_SPLIT + id;
    }

    /**
     * Highest DiyIndex first, so the most recently created diy themes lead the list.
     */
    public static List<ThemeEntity> getDiyEntities() {
        return getDao().queryBuilder().where(
                ThemeEntityDao.Properties.IsDiy.eq(true)).orderDesc(ThemeEntityDao.Properties.DiyIndex).list();
    }

    /**
     * For every diy row, its resource is marked incomplete in FileStorageManager, its path is
     * blanked, and the row is deleted; files on disk are not removed here.
     */
    public static void deleteAllDiy() {
        List<ThemeEntity> all = getDao().queryBuilder().where(
                ThemeEntityDao.Properties.IsDiy.eq(true)).orderAsc(ThemeEntityDao.Properties.DiyIndex).list();
        if (all == null || all.size() == 0) return;
        for (ThemeEntity e : all) {
            FileStorageManager.getInstance().updateComplete(e.getResource(), false);
            updateFilePathById(e.getId(), "");
            getDao().delete(e);
        }
    }

    /**
     * The DAO is fetched from the application's session on each call rather than kept in a field.
     */
    private static ThemeEntityDao getDao() {
        return CallerLiveApplication.get().getDaoSession().getThemeEntityDao();
    }


    /**
     * Null or non-video input returns null. Diy and album items go through saveDiyItem and return
     * its result. Any other item copies only hasSound onto its stored row and returns the input
     * item whether or not a row was found.
     */
    public static ThemeItem changeVideoVolumeInfo(ThemeItem theme) {
        ThemeItem item = null;
        if (theme == null || theme.getRes_type() != ThemeItem.TYPE_VIDEO) {
            return item;
        }

        item = theme;
        if (theme.isDiy() || theme.isAlbum()) {
            return saveDiyItem(theme);
        }

        ThemeEntity themeEntity = getThemeEntityById(theme.getId());
        if (themeEntity != null) {
            themeEntity.setHasSound(theme.isHasSound());
            insert(themeEntity);
        }
        return item;
    }

    /**
     * Handles only INVITE_UPLOAD items. The stored row is matched by resource; a new diy item gets
     * a fresh index and id, while a new non-diy item keeps the id it came with.
     */
    public static ThemeItem saveInviteUploadDiyItem(ThemeItem item) {
        if (item != null && item.getOrigin() == ThemeOrigin.INVITE_UPLOAD) {
            if (item.isDiy()) {
                item.setPage(PAGE_FOR_DIY);
            }
            ThemeEntity themeEntity = getThemeEntityByResource(item.getResource());
            boolean isNewTheme = themeEntity == null;
            if (isNewTheme) {
                themeEntity = item.toEntity();
                if (item.isDiy()) {
                    //获取index
                    int index = getDiyIndex();
                    themeEntity.setDiyIndex(index);
                    //生成id
                    String id = generateDiyId(index);
                    if (TextUtils.isEmpty(id)) return null;
                    themeEntity.setId(id);
                    item.setId(id);
                }
            } else {
                // An existing row keeps its id, and the item takes that id so the caller refers to
                // the stored row.
                item.setId(themeEntity.getId());
            }
            // Download fields are reset for new and existing rows alike, so the theme is
            // downloaded again from the start.
            themeEntity.setProgress(0);
            themeEntity.setDownloadState(DownloadState.NOT_STARTED);
            themeEntity.setIsComplete(false);
            themeEntity.setPaused(false);

            insert(themeEntity);
            // 清除下载记录
            List<DownloadEntity> downloads = DownloadHelper.getAll(item.getResource());
            if (downloads != null && downloads.size() > 0) {
                // Only the first download record for the resource is deleted, whereas
                // deleteInviteUploadThemeDataById removes all of them.
                DownloadHelper.delete(downloads.get(0));
            }

            return new ThemeItem(themeEntity);
        }
        return null;
    }

    /**
     * Requires exactly one of diy or album and a non-empty file path, and matches any stored row
     * by that path. A new theme is marked complete at progress 100 with the resource set to the
     * path, the page set by its kind, and an index and id allocated. An existing row takes only
     * the two sound flags from the item.
     */
    public static ThemeItem saveDiyItem(ThemeItem item) {
        if (item == null) return null;
        if (!item.isDiy() && !item.isAlbum()) return null;
        if (TextUtils.isEmpty(item.getFilePath())) return null;
        if (item.isDiy() && item.isAlbum()) return null;
        ThemeEntity themeEntity = getEntityByFilePath(item.getFilePath());
        //是否已有该自定义数据
        boolean isNewTheme = themeEntity == null;
        if (isNewTheme) {
            item.setRes_type(ThemeItem.TYPE_VIDEO);
            item.setName(item.getName());
            item.setComplete(true);
            item.setProgress(100);
            item.setPaused(false);
            item.setResource(item.getFilePath());
            if (item.isDiy()) {
                item.setPage(PAGE_FOR_DIY);
            } else if (item.isAlbum()) {
                item.setPage(PAGE_FOR_ALBUM);
            }
            themeEntity = item.toEntity();
            if (item.isDiy()) {
                //获取index
                int index = getDiyIndex();
                themeEntity.setDiyIndex(index);
                //生成id
                String id = generateDiyId(index);
                if (TextUtils.isEmpty(id)) return null;
                themeEntity.setId(id);
                item.setId(id);
            } else {
                //获取index
                int index = getAlbumIndex();
                themeEntity.setAlbumIndex(index);
                //生成id
                String id = generateAlbumId(index);
                if (TextUtils.isEmpty(id)) return null;
                themeEntity.setId(id);
                item.setId(id);
            }
        } else {
            themeEntity.setHasSound(item.isHasSound());
            themeEntity.setHasAudioTrackSelector(item.isHasAudioTrackSelector());
            // The returned item is rebuilt from the stored row, so everything except the two sound
            // flags reflects the database rather than the caller's object.
            item = new ThemeItem(themeEntity);
        }
        // The file is recorded as complete in FileStorageManager under the resource, which for a
        // new theme equals the file path.
        FileStorageManager.getInstance().updateComplete(item.getResource(), true);
        updateFilePathById(themeEntity.getId(), item.getFilePath());
        // The insert writes the entity's own file path. For a new theme, updateFilePathById above
        // runs before the row exists, so the stored path comes from the entity either way.
        long res = insert(themeEntity);
        // insertOrReplace's return value is compared with -1; any other value returns the item.
        if (res != -1) {
            return item;
        }
        return null;
    }

    /**
     * Works like saveDiyItem, but it also writes the diy and album flags and the origin onto the
     * entity. For an existing row this can change its kind and origin while its id, page and index
     * stay as stored.
     */
    public static ThemeItem updateSentDiyItem(ThemeItem item) {
        if (item == null) return null;
        if (!item.isDiy() && !item.isAlbum()) return null;
        if (TextUtils.isEmpty(item.getFilePath())) return null;
        if (item.isDiy() && item.isAlbum()) return null;
        ThemeEntity themeEntity = getEntityByFilePath(item.getFilePath());
        //是否已有该自定义数据
        boolean isNewTheme = themeEntity == null;
        if (isNewTheme) {
            item.setRes_type(ThemeItem.TYPE_VIDEO);
            item.setName(item.getName());
            item.setComplete(true);
            item.setProgress(100);
            item.setPaused(false);
            item.setResource(item.getFilePath());
            if (item.isDiy()) {
                item.setPage(PAGE_FOR_DIY);
            } else if (item.isAlbum()) {
                item.setPage(PAGE_FOR_ALBUM);
            }
            themeEntity = item.toEntity();
            if (item.isDiy()) {
                //获取index
                int index = getDiyIndex();
                themeEntity.setDiyIndex(index);
                themeEntity.setIsDiy(true);
                themeEntity.setIsAlbum(false);
                themeEntity.setOrigin(item.getOrigin());
                //生成id
                String id = generateDiyId(index);
                if (TextUtils.isEmpty(id)) return null;
                themeEntity.setId(id);
                item.setId(id);
            } else {
                //获取index
                int index = getAlbumIndex();
                themeEntity.setAlbumIndex(index);
                themeEntity.setIsAlbum(true);
                themeEntity.setIsDiy(false);
                themeEntity.setOrigin(item.getOrigin());
                //生成id
                String id = generateAlbumId(index);
                if (TextUtils.isEmpty(id)) return null;
                themeEntity.setId(id);
                item.setId(id);
            }
        } else {
            //把原来的主题给修改掉
            themeEntity.setHasSound(item.isHasSound());
            themeEntity.setHasAudioTrackSelector(item.isHasAudioTrackSelector());
            themeEntity.setIsDiy(item.isDiy());
            themeEntity.setIsAlbum(item.isAlbum());
            themeEntity.setOrigin(item.getOrigin());
            item = new ThemeItem(themeEntity);
        }
        FileStorageManager.getInstance().updateComplete(item.getResource(), true);
        updateFilePathById(themeEntity.getId(), item.getFilePath());
        long res = insert(themeEntity);
        if (res != -1) {
            return item;
        }
        return null;
    }

    /**
     * Returns an empty list, never null, when there are no diy rows; order is highest index first,
     * as in getDiyEntities.
     */
    public static List<ThemeItem> getDiyItems() {
        List<ThemeItem> diyItems = new ArrayList<>();
        List<ThemeEntity> diyEntities = getDiyEntities();
        if (diyEntities == null || diyEntities.size() <= 0) return diyItems;
        for (ThemeEntity e : diyEntities) {
            if (e != null) {
                ThemeItem container = new ThemeItem(e);
                // The diy flag is copied across explicitly from the entity after construction.
                container.setDiy(e.getIsDiy());
                diyItems.add(container);
            }
        }
        return diyItems;
    }

    /**
     * Looks up by file path alone, so an album row with that path is returned too.
     */
    public static ThemeItem getDiyItemByPath(String path) {
        if (TextUtils.isEmpty(path)) return null;
        ThemeEntity entityByFilePath = getEntityByFilePath(path);
        if (entityByFilePath == null) return null;
        return new ThemeItem(entityByFilePath);
    }

    /**
     * Deletes any row with that path, diy or not; the kind check lives only in deleteDiyItem.
     */
    public static void deleteDiyItemByPath(String path) {
        if (TextUtils.isEmpty(path)) return;
        deleteEntityByFilePath(path);
    }

    /**
     * Only items flagged diy with a path are deleted, so album items passed here are ignored.
     */
    public static void deleteDiyItem(ThemeItem item) {
        if (item == null) return;
        if (!item.isDiy()) return;
        if (TextUtils.isEmpty(item.getFilePath())) return;
        deleteDiyItemByPath(item.getFilePath());
    }

    /**
     * Rejects an empty list or a non-positive page. Rows on this page but missing from the list
     * are demoted first; then each item is upserted with its page and its position as Expand.
     */
    public static void saveList(List<ThemeItem> items, Integer pageId, Context context) {
        if (null == items || items.size() == 0 || pageId <= 0 || pageId > Integer.MAX_VALUE)
            return;
        //先删除不在此page的数据
        deleteDataNotInThisPage(items, pageId);
        //更新或添加新的数据
        try {
            // The whole loop sits inside a single try, so an exception stops it there and the
            // items written before the failure stay saved.
            for (int i = 0; i < items.size(); i++) {
                ThemeItem containerBean = items.get(i);
                ThemeEntity entity = containerBean.toEntity();
                entity.setPage(pageId);
                entity.setExpand(i);
                //更新数据
                ThemeEntity entityInDb = ThemeHelper.getThemeEntityById(containerBean.getId());
                // When the theme is already stored, the local state (avatar, random contact name,
                // default, favorite, path, downloads counter, progress, paused, completion,
                // download state and sound flags) is carried into the new entity so a server
                // refresh does not wipe downloads or user choices.
                if (entityInDb != null) {
                    // A stored avatar is kept unless it is null or 0; in that case the item
                    // supplies one using the context.
                    entity.setAvartarRes(entityInDb.getAvartarRes() != null && entityInDb.getAvartarRes() != 0 ? entityInDb.getAvartarRes() : containerBean.getAvartarRes(context));
                    String randomName = entityInDb.getRandomContactName() != null ? entityInDb.getRandomContactName() : containerBean.getContactName();
                    entity.setRandomContactName(randomName);
                    entity.setIsDefault(entityInDb.getIsDefault());
                    entity.setIsFavorited(entityInDb.getIsFavorited());
                    entity.setFilePath(entityInDb.getFilePath());
                    entity.setDownloads(entityInDb.getDownloads());
                    entity.setProgress(entityInDb.getProgress());
                    entity.setPaused(entityInDb.getPaused());
                    entity.setIsComplete(entityInDb.getIsComplete());
                    entity.setDownloadState(entityInDb.getDownloadState());
                    entity.setHasAudioTrackSelector(entityInDb.getHasAudioTrackSelector());
                    entity.setHasSound(entityInDb.getHasSound());
                    //同步Container的值
                    containerBean.downloadState = entityInDb.getDownloadState() == null ? 0 : entityInDb.getDownloadState();
                    containerBean.setDefault(entityInDb.getIsDefault() == null ? false : entityInDb.getIsDefault());
                    containerBean.setFavorited(entityInDb.getIsFavorited() == null ? false : entityInDb.getIsFavorited());
                    containerBean.setDownloads(entityInDb.getDownloads());
                    containerBean.setHasAudioTrackSelector(entityInDb.getHasAudioTrackSelector());
                    containerBean.setHasSound(entityInDb.getHasSound());
                }
                ThemeHelper.insert(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the ids in the new list, then moves every row on this page that is not among them
     * to page 0, so it drops out of page queries while the row and its download state remain.
     */
    private static void deleteDataNotInThisPage(List<ThemeItem> items, Integer pageId) {
        List<String> curIds = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (ThemeItem item : items) {
                curIds.add(item.getId());
            }
        }
        // Only rows that getEntitiesByPage returns are considered, so non-video rows and the fixed
        // excluded id on this page are never demoted here.
        List<ThemeEntity> pageList = ThemeHelper.getEntitiesByPage(pageId);
        if (pageList == null || pageList.size() <= 0) return;
        for (ThemeEntity e : pageList) {
            String id = e.getId();
            // Rows whose id is "0" are never demoted.
            if (curIds.contains(id) || TextUtils.equals(id, "0")) continue;
            e.setPage(0);
            ThemeHelper.insert(e);
        }
    }

    /**
     * Loads the stored row by the item's id, flags it, and returns the previous default wrapped as
     * a ThemeItem, or null when there was none.
     */
    public static ThemeItem setAsDefault(ThemeItem item) {
        if (item == null) return null;
        ThemeEntity oldEntity = getThemeEntityById(item.getId());
        oldEntity.setIsDefault(true);
        ThemeEntity def = setAsDefault(oldEntity);
        if (def != null) return new ThemeItem(def);
        return null;
    }

    /**
     * Returns false for a null item, an empty id, or an id with no row.
     */
    public static boolean isDefault(ThemeItem item) {
        if (item == null || TextUtils.isEmpty(item.getId())) return false;
        return isDefault(item.getId());
    }

    public static boolean isDefault(String id) {
        if (TextUtils.isEmpty(id)) return false;
        ThemeEntity entity = getThemeEntityById(id);
        if (entity == null) return false;
        return entity.getIsDefault();
    }

    /**
     * All video rows sorted by ascending Expand. Returns null, not an empty list, when there are
     * none.
     */
    public static List<ThemeItem> getThemesFromDb() {
        List<ThemeItem> themeItems = null;
        List<ThemeEntity> entities = getEntities();
        if (entities != null && entities.size() > 0) {
            themeItems = new ArrayList<>();
            for (ThemeEntity e : entities) {
                if (e != null) {
                    themeItems.add(new ThemeItem(e));
                }
            }
        }
        if (themeItems != null && themeItems.size() > 0) {
            Collections.sort(themeItems, new Comparator<ThemeItem>() {
                @Override
                public int compare(ThemeItem item, ThemeItem t1) {
                    // Ascending by Expand, which is each item's position within its page as set by
                    // saveList.
                    return item.getExpand() - t1.getExpand();
                }
            });
        }
        return themeItems;
    }

    /**
     * Synchronized on the class, and it is the only synchronized method here. It keeps the input
     * order, uses only each item's id, and skips ids with no stored row.
     */
    public static synchronized List<ThemeItem> getThemesFromDb(List<ThemeItem> themeItems) {
        List<ThemeItem> themes = new ArrayList<>();
        if (themeItems == null || themeItems.size() == 0) {
            return themes;
        }
        for (ThemeItem defTheme : themeItems) {
            ThemeEntity entity = ThemeHelper.getThemeEntityById(defTheme.getId());
            if (entity != null) {
                themes.add(new ThemeItem(entity));
            }
        }
        return themes;
    }

    /**
     * The same page query as getEntitiesByPage wrapped as ThemeItem objects and sorted again by
     * Expand. It returns null when the page is empty or the page number is non-positive.
     */
    public static List<ThemeItem> getThemesByPage(int page) {
        if (page <= 0 || page > Integer.MAX_VALUE) return null;
        List<ThemeItem> themeItems = null;
        List<ThemeEntity> entities = getEntitiesByPage(page);
        if (entities != null && entities.size() > 0) {
            themeItems = new ArrayList<>();
            for (ThemeEntity e : entities) {
                if (e != null) {
                    themeItems.add(new ThemeItem(e));
                }
            }
        }
        if (themeItems != null && themeItems.size() > 0) {
            Collections.sort(themeItems, new Comparator<ThemeItem>() {
                @Override
                public int compare(ThemeItem item, ThemeItem t1) {
                    return item.getExpand() - t1.getExpand();
                }
            });
        }
        return themeItems;
    }

    /**
     * Wraps the first default row, or returns null when none is flagged.
     */
    public static ThemeItem getDefault() {
        ThemeEntity entity = getThemeEntityByDefault();
        if (entity == null) return null;
        return new ThemeItem(entity);
    }

    public static boolean hasDefault() {
        return getThemeEntityByDefault() != null;
    }

    public static ThemeItem getItemFromDb(String themeId) {
        if (TextUtils.isEmpty(themeId)) return null;
        ThemeEntity entity = getThemeEntityById(themeId);
        if (entity == null) return null;
        return new ThemeItem(entity);
    }

    /**
     * Resolves the contact by phone number, then loads the theme it points to. It returns null if
     * either the contact or the theme row is missing.
     */
    public static ThemeItem getThemeByContactNumber(String number) {
        ContactEntity itemByPhoneNum = ContactHelper.getItemByPhoneNum(number);
        ThemeItem res = null;
        if (itemByPhoneNum != null) {
            res = getItemFromDb(itemByPhoneNum.getTheme_id());
        }
        return res;
    }

    /**
     * Same chain as getThemeByContactNumber, keyed on the contact id instead.
     */
    public static ThemeItem getThemeByContactId(String id) {
        ContactEntity itemByContactId = ContactHelper.getItemByContactId(id);
        ThemeItem res = null;
        if (itemByContactId != null) {
            res = getItemFromDb(itemByContactId.getTheme_id());
        }
        return res;
    }

    /**
     * Writes the flag back through insertOrReplace; missing ids are ignored.
     */
    public static void updateFavoriteById(String themeId, Boolean isFavorite) {
        if (TextUtils.isEmpty(themeId)) return;
        ThemeEntity entity = getThemeEntityById(themeId);
        if (entity == null) return;
        entity.setIsFavorited(isFavorite);
        insert(entity);
    }

    /**
     * Sets both the favorite flag and the downloads field in one write.
     */
    public static void updateDownloadsFieldById(String themeId, Boolean isFavorite, String downloads) {
        if (TextUtils.isEmpty(themeId)) return;
        ThemeEntity entity = getThemeEntityById(themeId);
        if (entity != null) {
            entity.setIsFavorited(isFavorite);
            entity.setDownloads(downloads);
            insert(entity);
        }
    }

    /**
     * Paused is derived from the state, true only for DOWNLOAD_ERROR, and progress is stored as
     * given.
     */
    public static void updatePausedById(String id, int progress, int downloadState) {
        if (TextUtils.isEmpty(id)) return;
        ThemeEntity entity = getThemeEntityById(id);
        if (entity != null) {
            entity.setPaused(downloadState == DownloadState.DOWNLOAD_ERROR);
            entity.setDownloadState(downloadState);
            entity.setProgress(progress);
            insert(entity);
        }
    }

    /**
     * If the id is already the default, it is returned with no writes. Otherwise the first
     * default's flag is cleared before the new one is set. When the new id has no row, the old
     * flag is already cleared, so null is returned and no row is left default.
     */
    public static ThemeItem updateAsDefaultByIdAndReturnDefault(String newDefaultId) {
        if (TextUtils.isEmpty(newDefaultId)) return null;
        ThemeItem oldDefault = getDefault();
        if (oldDefault != null) {
            if (newDefaultId.equals(oldDefault.getId())) {
                return oldDefault;
            } else {
                //如果当前默认不是新传入的id
                //修改老默认的default标志
                ThemeEntity oldDefaultEntity = getThemeEntityById(oldDefault.getId());
                if (oldDefaultEntity != null) {
                    oldDefaultEntity.setIsDefault(false);
                    insert(oldDefaultEntity);
                }
            }
        }
        //修改新默认的标志
        ThemeEntity newDefaultEntity = getThemeEntityById(newDefaultId);
        if (newDefaultEntity != null) {
            newDefaultEntity.setIsDefault(true);
            insert(newDefaultEntity);
            return new ThemeItem(newDefaultEntity);
        } else {
            return null;
        }
    }

}
