/*
 * Works out where downloaded media lives in the app cache and reports how far a segmented download
 * has got. Each path helper uses the external cache directory when external storage is mounted and
 * the internal cache otherwise, then builds a name from the file name and a type code: 1 gives a
 * .mp4 file, 2 a .zip inside a folder of the same name. getFilePathById stores the resolved path
 * in ThemeHelper so later calls reuse it. Progress and completeness are read from the per-segment
 * DownloadEntity rows that DownloadHelper returns for a URL. init must run first, since every
 * directory lookup goes through the stored Context.
 */
package com.renrafen.callerlive.download.file;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.renrafen.callerlive.db.bean.DownloadEntity;
import com.renrafen.callerlive.db.util.DownloadHelper;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.utils.LogUtil;
import com.renrafen.callerlive.utils.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FileStorageManager {

    private final String TAG = "FileStorageManager";
    /**
     * Created eagerly with the class, so getInstance never returns null, but the Context stays
     * unset until init is called.
     */
    private static final FileStorageManager sManager = new FileStorageManager();
    /**
     * Every directory lookup dereferences this, so calling those methods before init throws
     * NullPointerException.
     */
    private Context mContext;
    /**
     * Type codes for the path methods; any other value yields no file, or a bare cache-root path
     * from getPureFilePathById.
     */
    private final Integer TYPE_VIDEO = 1;
    private final Integer TYPE_SPECIAL_EFFECT = 2;

    private FileStorageManager() {
    }

    public static FileStorageManager getInstance() {
        return sManager;
    }

    public void init(Context context) {
        mContext = context;
    }

    public String getCacheDir() {
        File parent;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            parent = mContext.getExternalCacheDir();
        } else {
            parent = mContext.getCacheDir();
        }
        return parent.getAbsolutePath();
    }

    public File getDiyCacheDir() {
        File parent;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            parent = mContext.getExternalCacheDir();
        } else {
            parent = mContext.getCacheDir();
        }
        // mkdir creates only this single level, and its boolean result is ignored.
        File folder = new File(parent, "DIY");
        if (!folder.exists()) {
            folder.mkdir();
        }
        return folder;
    }

    /**
     * The on-disk name is Md5Utils.generateCode(fileName), and an empty result returns null. A
     * missing file is created empty. An IOException is only printed, and the File is still
     * returned.
     */
    public File getFileByName(String fileName) {
        File parent;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            parent = mContext.getExternalCacheDir();
        } else {
            parent = mContext.getCacheDir();
        }
        String name = Md5Utils.generateCode(fileName);
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File file = new File(parent, name);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Unlike the one-argument overload, the name is used as given, not hashed. For "abc", type 2
     * gives <cache>/abc/abc.zip and type 1 gives <cache>/abc.mp4. Either file is created empty if
     * absent, and an IOException is only printed.
     */
    public File getFileByName(String fileName, Integer type) {
        File parent;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            parent = mContext.getExternalCacheDir();
        } else {
            parent = mContext.getCacheDir();
        }
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File file = null;
        if (type == TYPE_SPECIAL_EFFECT) {
            File folder = new File(parent, fileName);
            if (!folder.exists()) {
                folder.mkdir();
            }
            file = new File(folder, fileName + ".zip");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (type == TYPE_VIDEO) {
            file = new File(parent, fileName + ".mp4");
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Builds the same paths as getFileByName(String, Integer), but only as strings, so nothing is
     * created on disk.
     */
    public String getPureFilePathById(String fileName, int type) {
        File parent;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            parent = mContext.getExternalCacheDir();
        } else {
            parent = mContext.getCacheDir();
        }
        if (TextUtils.isEmpty(fileName) || parent == null) {
            return null;
        }
        String filePath = parent.getAbsolutePath();
        if (type == TYPE_SPECIAL_EFFECT) {      //p
            filePath = filePath + File.separator + fileName + File.separator + fileName + ".zip";
        } else if (type == TYPE_VIDEO) {    //video
            filePath = filePath + File.separator + fileName + ".mp4";
        }
        return filePath;
    }

    public String getFilePathById(String fileName, int type) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        // A path already stored in ThemeHelper wins; only an empty result causes the file to be
        // created and the path resolved again.
        String path = ThemeHelper.getFilePath(fileName);
        if (TextUtils.isEmpty(path)) {
            File file = FileStorageManager.getInstance().getFileByName(fileName, type);
            if (type == TYPE_VIDEO) {
                path = file.getAbsolutePath();
            } else if (type == TYPE_SPECIAL_EFFECT) {
                // For effects, the stored path is not the .zip but the first .p file in the zip's
                // folder. It stays empty until such a file exists there, and in that case nothing
                // is stored.
                path = FileUtil.getPFilePath(file.getParent());
            }
            if (!TextUtils.isEmpty(path)) {
                ThemeHelper.updateFilePathById(fileName, path);
            }
        }
        return path;
    }

    /**
     * The name is the current time in milliseconds, so two calls in the same millisecond resolve
     * to the same file.
     */
    public String getRandomFilePath(int type) {
        String fileName = String.valueOf(System.currentTimeMillis());
        File file = FileStorageManager.getInstance().getFileByName(fileName, type);
        return file.getAbsolutePath();
    }

    /**
     * totalLength only guards against zero; the total is the largest segment end plus one.
     * Example: progress 300 and 200 with ends 499 and 999 gives 500 of 1000, which is 50. The
     * product is computed in long before the cast. With no rows the result is 0.
     */
    public synchronized int getPercentage(String url, long totalLength) {
        if (TextUtils.isEmpty(url) || totalLength == 0) {
            LogUtil.e("FileStorageManager ", " return position 1");
            return 0;
        }
        int percentage = 0;

        //由于多线程下载的关系，所有下载文件长度等于相加，完成的总长度
        List<DownloadEntity> downloadEntities = DownloadHelper.getAll(url);

        long loaded = 0, end_position = 0;

        if (downloadEntities != null && downloadEntities.size() != 0) {
            for (DownloadEntity entity : downloadEntities) {
                if (entity != null) {
                    LogUtil.e("FileStorageManager ", " caculate = " + entity.toString());
                    loaded += entity.getProgress_position();
                    end_position = Math.max(entity.getEnd_position(), end_position);
                }
            }
            // Caps the result at 100 once summed progress reaches the total.
            if (loaded >= (end_position + 1)) {
                percentage = 100;
            } else {
                LogUtil.e("FileStorageManager ", " return position 3 loaded = " + loaded + " totalLength = " + (end_position + 1));
                percentage = (int) (loaded * 100 / (end_position + 1));
            }
        } else {
            LogUtil.e("FileStorageManager ", " return position 2");
        }
        return percentage;
    }

    /**
     * 判断文件是否下载完成
     *
     * @return true 完整  false 不完整
     */
    private boolean isLoadedComplete(String netUrl) {
        if (TextUtils.isEmpty(netUrl)) {
            return false;
        }
        // Anything not starting with "http" is treated as local and therefore complete.
        if (!netUrl.startsWith("http")) {
            return true;
        } else {
            List<DownloadEntity> downloadEntities = DownloadHelper.getAll(netUrl);
            if (downloadEntities != null && downloadEntities.size() != 0) {
                for (DownloadEntity entity : downloadEntities) {
                    // A segment is finished when start plus progress minus one equals its end:
                    // start 0 with progress 500 reaches 499. A single unfinished segment, or no
                    // rows at all, makes the result false.
                    long hasLoaded = entity.getStart_position() + entity.getProgress_position() - 1;
                    if (hasLoaded != entity.getEnd_position()) {
                        //下载不完整
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public void updateComplete(String netUrl, boolean state) {
        if (TextUtils.isEmpty(netUrl)) {
            return;
        }
        ThemeHelper.updateCompleteStateByUrl(netUrl, state);
    }

    /**
     * Reads completeness from the segment rows, not from the state that updateComplete stores.
     */
    public boolean isComplete(String netUrl) {
        if (TextUtils.isEmpty(netUrl)) {
            return false;
        }
        return isLoadedComplete(netUrl);
    }
}
