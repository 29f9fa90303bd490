/*
 * Deletes a theme's video file and can also show a result toast on the main thread and remove the
 * theme's database rows. When built from a ThemeItem, the database step also deletes the contact
 * bindings for that theme. If that theme was the default, it marks the fixed default theme as
 * default again. It then posts EventBus events so that listeners refresh.
 */
package com.renrafen.callerlive.utils;

import android.os.Looper;
import android.text.TextUtils;

import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.db.util.ContactHelper;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.event.UpdateDefaultThemeEvent;
import com.renrafen.callerlive.event.UpdateMineEvent;
import com.renrafen.callerlive.lite.R;

import org.greenrobot.eventbus.EventBus;

/**
 * delete the local video file of the diy theme item.
 * delete the record of the diy theme item from database
 */
public class DeleteVideoFileRunnable implements Runnable{

    private String filePath;
    private boolean isShowTip;
    private boolean isNeedDeleteFromDb;
    private ThemeItem mThemeItem;

    public DeleteVideoFileRunnable(String filePath, boolean isShowTip, boolean isNeedDeleteFromDb) {
        this.filePath = filePath;
        this.isShowTip = isShowTip;
        this.isNeedDeleteFromDb = isNeedDeleteFromDb;
    }

    public DeleteVideoFileRunnable(ThemeItem themeItem, boolean isShowTip, boolean isNeedDeleteFromDb) {
        this.isShowTip = isShowTip;
        this.isNeedDeleteFromDb = isNeedDeleteFromDb;
        this.mThemeItem = themeItem;
        // The path is read from the item here, so themeItem must be non-null.
        this.filePath = themeItem.getFilePath();
    }

    @Override
    public void run() {
        // A null or empty path skips everything, including the database cleanup.
        if(!TextUtils.isEmpty(filePath)) {
            final boolean result = FileUtil.deleteFile(filePath);

            if (isShowTip) {
                // The toast is posted to the main looper because run itself may execute on a
                // worker thread.
                WeakHandler handler = new WeakHandler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showDiyTip(result ? R.string.video_delete_success_tip : R.string.video_delete_fail_tip);
                    }
                });
            }

            // Database cleanup runs whether or not the file deletion succeeded; result only picks
            // the toast text.
            if(isNeedDeleteFromDb){
                ThemeHelper.deleteDiyItemByPath(filePath);
                // Only the ThemeItem constructor sets mThemeItem, so the path-only form removes
                // just the diy row matched by path.
                if(mThemeItem != null){
                    ContactHelper.deleteByThemeId(mThemeItem.getId());

                    // After the default theme is deleted, the fixed default ID is marked default
                    // and announced, so a default remains.
                    if (mThemeItem.isDefault()){
                        ThemeItem defaultTheme = ThemeHelper.updateAsDefaultByIdAndReturnDefault(ThemeItem.DEFAULT_THEME_ID);
                        UpdateDefaultThemeEvent defaultThemeEvent = new UpdateDefaultThemeEvent(defaultTheme, null);
                        EventBus.getDefault().post(defaultThemeEvent);
                    }
                    EventBus.getDefault().post(new UpdateMineEvent(null));
                }
            }
        }
    }
}
