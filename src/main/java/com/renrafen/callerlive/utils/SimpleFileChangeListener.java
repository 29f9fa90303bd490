/*
 * Reacts to file-system events by removing DIY theme records. A file that is deleted or moved away
 * drops the record for its path. Deleting or moving the watched directory itself drops all DIY
 * records.
 */
package com.renrafen.callerlive.utils;

import android.text.TextUtils;

import com.renrafen.callerlive.callservice.Utils;
import com.renrafen.callerlive.db.util.ThemeHelper;

import java.io.File;

public class SimpleFileChangeListener implements FileChangeListener {

    @Override
    public void onFileDeleted(String fileDir, String filename) {
        Utils.e("onFileDeleted" + filename);
        deleteDiyItem(fileDir, filename);
    }

    @Override
    public void onFileMovedFrom(String fileDir, String filename) {
        Utils.e("onFileMovedFrom" + filename);
        deleteDiyItem(fileDir, filename);
    }

    @Override
    public void onMoveSelf(String path) {
        Utils.e("onMoveSelf");
        deleteDiyDir();
    }

    @Override
    public void onDeletedSelf(String path) {
        Utils.e("onDeletedSelf");
        deleteDiyDir();
    }

    private void deleteDiyItem(String fileDir, String filename) {
        // With an empty directory or file name no path can be built, so nothing is deleted.
        if(TextUtils.isEmpty(fileDir) || TextUtils.isEmpty(filename)) {
            return;
        }

        String filePath = fileDir;
        // A separator is added only when it is missing, so "/a/b" and "/a/b/" with "v.mp4" both
        // give "/a/b/v.mp4".
        if(!fileDir.endsWith(File.separator)) {
            filePath += File.separator;
        }
        filePath += filename;
        ThemeHelper.deleteDiyItemByPath(filePath);
    }

    private void deleteDiyDir() {
        ThemeHelper.deleteAllDiy();
    }
}
