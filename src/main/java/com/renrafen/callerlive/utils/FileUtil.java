/*
 * Static file helpers for storage directories, bitmap saving, deletion, sizes, reading text and
 * extension checks. getVideoCacheDir builds on getStorageCacheDir, and getCameraVideoFile builds
 * on getVideoCacheDir, so a directory that cannot be created yields null down the chain. Most
 * helpers return null, 0 or false for empty input and print or swallow I/O errors instead of
 * throwing.
 */
package com.renrafen.callerlive.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.renrafen.callerlive.CallerLiveApplication;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.Locale;

public class FileUtil {

    private FileUtil() {
    }

    /**
     * Prefers the external storage root when storage is mounted or not removable, then the app's
     * external cache dir, and otherwise the internal cache dir.
     */
    public static File getStorageCacheDir(){

        File cache;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cache = Environment.getExternalStorageDirectory();
            if (cache != null) {
                return cache;
            } else {
                cache = CallerLiveApplication.get().getExternalCacheDir();
                if (cache != null) {
                    return cache;
                }
            }
        }
        return CallerLiveApplication.get().getCacheDir();
    }

    @Nullable
    public static File getVideoCacheDir(){
        // The format places caller_lite, diy and video under the storage dir with separators,
        // giving <storage>/caller_lite/diy/video.
        File cacheDir = new File(String.format("%s%s%s%sdiy%svideo",
                getStorageCacheDir().getAbsolutePath(),
                File.separator,
                "caller_lite",
                File.separator,
                File.separator));

        if(cacheDir.exists()){
            return cacheDir.getAbsoluteFile();
        }else {
            // mkdirs also creates missing parents; if it fails, null is returned, so callers must
            // check for null.
            boolean mkdirsSuccess = cacheDir.mkdirs();
            return mkdirsSuccess ? cacheDir : null;
        }
    }

    @Nullable
    public static File getCameraVideoFile(){
        File videoDir = getVideoCacheDir();
        File file = null;
        if(videoDir != null){
            // Only a path is built and no file is created. The name has one-second resolution, so
            // calls within the same second get the same path.
            file = new File(videoDir, "vid_" + TimeUtil.getDateStrNow("yyyyMMdd_HHmmss")
                    + ".mp4");
        }
        return file;
    }

    /**
     * Writes JPEG at quality 100 whatever the path's extension. The bitmap is recycled in finally
     * after any write attempt, so the caller must not draw it afterwards.
     */
    public static File saveBitmap2File(Bitmap bitmap, String path) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return null;
        }
        File file = null;
        BufferedOutputStream bos = null;
        try {
            file = new File(path);
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return file;
    }

    /**
     * An empty path or a missing file counts as already deleted and gives true; only a failed
     * delete or an exception gives false.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        try {
            File file = new File(path);
            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    /**
     * Reads the size through a FileChannel. It returns 0 for an empty path, a missing file, a
     * directory, or any error while opening.
     */
    public long getFileSize(final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        long size = 0;
        FileChannel fc = null;
        try {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                FileInputStream fis = new FileInputStream(file);
                fc = fis.getChannel();
                size = fc.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != fc)
                    fc.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * Same as the path form but takes a File: null, missing or directory gives 0.
     */
    public static long getFileSize(File file) {
        if (file == null) {
            return 0;
        }
        long size = 0;
        FileChannel fc = null;
        try {
            if (file.exists() && file.isFile()) {
                FileInputStream fis = new FileInputStream(file);
                fc = fis.getChannel();
                size = fc.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != fc)
                    fc.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * Strips only the last extension of the final path element, e.g. /a/b.tar.gz gives b.tar, /a/b
     * gives b, and /a/.rc gives an empty string.
     */
    public static String getFileNameNoExtension(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (file != null) {
            String fileName = file.getName();
            int pointIndex = fileName.lastIndexOf('.');
            if (pointIndex == -1) {
                return fileName;
            } else {
                return fileName.substring(0, pointIndex);
            }
        }
        return null;
    }

    /**
     * Reads line by line and appends \n after each line. CRLF or CR endings therefore become \n,
     * and the last line gains a newline even if the input had none. On an I/O error, the text read
     * so far is returned.
     */
    public static String convertStreamToString(InputStream is) {
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String line;

            BufferedReader reader = null;
            try {
                // InputStreamReader here uses the platform default charset.
                reader = new BufferedReader(new InputStreamReader(is));
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                reader.close();
            } catch (IOException ex) {

                ex.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return sb.toString();
        } else {
            return null;
        }

    }

    /**
     * Returns null for an empty path, a missing file or a failed open; otherwise it returns the
     * text from convertStreamToString, and the stream is closed in finally.
     */
    public static String getStringFromFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        String ret = null;
        File fl = new File(filePath);
        if (fl != null && fl.exists()) {
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(fl);
                ret = convertStreamToString(fin);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    public static boolean isVideoFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        // Only the extension is checked, never the file content: what follows the file name's last
        // dot, lowered, as MimeTypeMap knows extensions in lower case.
        String name = new File(filePath).getName();
        String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        if (TextUtils.isEmpty(extension)) {
            return false;
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // Any type containing "video" counts, e.g. "mp4" maps to video/mp4; an unknown extension
        // maps to null and gives false.
        if (mimeType != null && mimeType.contains("video")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A directory at the path also counts as existing.
     */
    public static boolean isFileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file != null && file.exists();
    }
}
