/*
 * On the database thread, checks every theme recorded as downloaded for a missing file. Themes
 * that qualify are reset to not-started, and their first download record is deleted. The callback
 * then runs on the main thread, and the elapsed time is logged.
 */
package com.renrafen.callerlive.utils;

import android.os.SystemClock;
import android.text.TextUtils;

import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.constant.ThemeOrigin;
import com.renrafen.callerlive.db.bean.DownloadEntity;
import com.renrafen.callerlive.db.bean.ThemeEntity;
import com.renrafen.callerlive.db.util.DownloadHelper;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.download.DownloadState;

import java.io.File;
import java.util.List;

public class ThemeValidator {
    private static final String TAG = "ThemeValidator";

    /**
     * 视频校验完成回调接口
     */
    public interface CallBack {
        void onFinish();
    }

    /**
     * 异步校验已下载的视频文件是否存在，
     * 之后在主线程回调
     */
    public static void validateAllCompleteThemes(final CallBack back) {
        // The start time is taken on the caller's thread, so the logged time includes any wait in
        // the database thread's queue.
        final long startTime = SystemClock.elapsedRealtime();
        ThreadHelper.postToDbThread(() -> {
            List<ThemeEntity> themeEntities = ThemeHelper.getThemeEntityListByDownloadState(DownloadState.COMPLETE);
            if (themeEntities != null && themeEntities.size() > 0) {
                for (ThemeEntity themeEntity : themeEntities) {
                    // diy文件没有downloadentity
                    boolean isExist = false;
                    if (!TextUtils.isEmpty(themeEntity.getFilePath())) {
                        File file = new File(themeEntity.getFilePath());
                        isExist = file.exists();
                    }
                    // DIY, album, default-id and id "2286" themes count as special and are
                    // normally kept even when their file is missing.
                    boolean isSpecialTheme = themeEntity.getIsDiy() || themeEntity.getIsAlbum() ||
                            ThemeItem.DEFAULT_THEME_ID.equals(themeEntity.getId()) ||
                            "2286".equals(themeEntity.getId());
                    // A missing file resets the theme unless it is special, but the INVITE_UPLOAD
                    // origin resets it even when it is special; for example, a missing DIY theme
                    // with INVITE_UPLOAD origin is reset. A theme whose file exists is never
                    // reset.
                    boolean needDelete = (!isExist && !isSpecialTheme) ||
                            (themeEntity.getOrigin() == ThemeOrigin.INVITE_UPLOAD
                                    && !isExist);
                    if (needDelete) {
                        themeEntity.setDownloadState(DownloadState.NOT_STARTED);
                        themeEntity.setProgress(0);
                        themeEntity.setPaused(false);
                        themeEntity.setIsComplete(false);
                        // The reset state is written back through ThemeHelper.insert before the
                        // download record is removed.
                        ThemeHelper.insert(themeEntity);
                        List<DownloadEntity> entities = DownloadHelper.getAll(themeEntity.getResource());
                        if (entities != null && entities.size() > 0) {
                            // Only the first download entity for the resource is deleted.
                            DownloadHelper.delete(entities.get(0));
                        }
                    }
                }
            }

            // This is posted after the loop whatever happened, so onFinish runs even when the list
            // was null or nothing was reset.
            ThreadHelper.post(() -> {
                long endTime = SystemClock.elapsedRealtime();
                LogUtil.i(TAG, "validate Themes finish, use time: " + (endTime - startTime) + "ms");

                if (back != null) {
                    back.onFinish();
                }
            });
        });

    }
}
