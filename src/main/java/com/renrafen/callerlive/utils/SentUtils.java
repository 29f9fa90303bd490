/*
 * Registers a shared video file as a DIY theme record, and resolves a content URI to a file path.
 * updateSentThemeItemToDb reuses the DIY record stored for the path if there is one. Otherwise it
 * builds a new item and probes the media for sound and duration. It then sets the DIY and sent
 * fields and passes the item to ThemeHelper. getRealPathFromURI reads the DATA column of the first
 * row that the content resolver returns.
 */
package com.renrafen.callerlive.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.constant.ThemeOrigin;
import com.renrafen.callerlive.db.util.ThemeHelper;

public class SentUtils {

    public static ThemeItem updateSentThemeItemToDb(String filePath) {
        ThemeItem item = ThemeHelper.getDiyItemByPath(filePath);
        // The media is probed only for a new record, so an existing record keeps its stored sound,
        // track-selector and duration values.
        if (item == null) {
            item = new ThemeItem();
            item.setFilePath(filePath);
            boolean hasSound = MediaUtil.isMediaHasSound(filePath);
            item.setHasSound(hasSound);
            item.setHasAudioTrackSelector(hasSound);

            long duration = MediaUtil.getMediaDuration(filePath);
            item.setDuration(duration);
        }

        // These fields are set even on a reused record, so the item passed on is always named
        // "DIY" with origin SENT.
        item.setName("DIY");
        item.setDiy(true);
        item.setAlbum(false);
        item.setOrigin(ThemeOrigin.SENT);
        return ThemeHelper.updateSentDiyItem(item);
    }

    public static String getRealPathFromURI(Context context, Uri contentUri) {
        String[] projection = {MediaStore.Video.Media.DATA};
        String result = null;
        // The result stays null when the cursor is null, has no rows, or has no DATA column.
        Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                if(columnIndex != -1) {
                    result = cursor.getString(columnIndex);
                }
            }
            cursor.close();
        }

        return result;
    }
}
