/*
 * Returns the full path of the first ".p" file directly inside a folder. Returns an empty string
 * when the path is empty, is not a directory, cannot be listed, or has no match.
 */
package com.renrafen.callerlive.download.file;

import android.text.TextUtils;

import java.io.File;

public class FileUtil {
    public static String getPFilePath(String foldAbsolutePath) {
        String result = "";
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(foldAbsolutePath)) {
            return result;
        }
        File foldFile = new File(foldAbsolutePath);
        boolean isDir = foldFile.isDirectory();
        if (isDir) {
            String[] files = foldFile.list();
            if (files == null || files.length == 0) {
                return result;
            }
            for (String str : files) {
                // File.list gives no fixed order, so with several .p files the one chosen can
                // vary.
                if (!TextUtils.isEmpty(str) && str.endsWith(".p")) {
                    sb.append(foldAbsolutePath).append(File.separator).append(str);
                    result = sb.toString();
                    break;
                }
            }
        }
        return result;
    }
}
