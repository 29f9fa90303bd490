/*
 * Helpers for the ring managers: one detects do-not-disturb, and one decides whether the theme for
 * a caller is a video with its own sound.
 */
package com.renrafen.callerlive.utils.ring;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.renrafen.callerlive.CallerLiveApplication;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.callservice.ContactUtils;
import com.renrafen.callerlive.db.util.ContactHelper;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.utils.FileUtil;

public class RingUtil {

    private RingUtil() {
    }

    public static boolean isDoNotDisturb() {
        // Below API 23 this always returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager notificationManager = (NotificationManager) CallerLiveApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
            // Any interruption filter other than INTERRUPTION_FILTER_ALL counts as do-not-disturb.
            return notificationManager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL;
        }
        return false;
    }

    public static boolean isCurrentThemeSoundVideo(Context context, String phoneNumber) {

        // The contact's theme is tried first, then the default theme, then the theme with id "0"
        // from the database. A candidate is kept only if its downloadState is 2 and either its
        // file exists or its id is "0" or "2286".
        ThemeItem themeItem = ContactHelper.getThemeItemByContactId(ContactUtils.getContactIdByPhoneNum(context, phoneNumber));
        if (themeItem == null || themeItem.downloadState != 2 || !(FileUtil.isFileExists(themeItem.getFilePath()) || TextUtils.equals("0", themeItem.getId()) || TextUtils.equals("2286", themeItem.getId()))) {
            themeItem = ThemeHelper.getDefault();
            if (themeItem == null || themeItem.downloadState != 2 || !(FileUtil.isFileExists(themeItem.getFilePath()) || TextUtils.equals("0", themeItem.getId()) || TextUtils.equals("2286", themeItem.getId()))) {
                themeItem = null;
            }
        }

        if (themeItem == null) {
            themeItem = ThemeHelper.getItemFromDb("0");
        }

        // True only when all four hold: a theme was found, it is a video, it has an audio track
        // selector and it has sound.
        return themeItem != null && themeItem.getRes_type() == ThemeItem.TYPE_VIDEO && themeItem.isHasAudioTrackSelector() && themeItem.isHasSound();
    }
}
