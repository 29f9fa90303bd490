/*
 * Represents one download, identified by its URL, and passes on what happens to it.
 * DownloadRunnable calls progressChange, fail and success. This class updates the theme records
 * through ThemeHelper, posts callbacks and EventBus DownloadUpdateEvents through
 * ThreadHelper.post, and removes itself from DownloadManager once it fails or completes. A result
 * whose type is not video is unzipped into the archive's folder first, and the file found there is
 * reported. mProgress and mDownloadState stop progress from being reported backwards and stop a
 * failure or completion from being reported twice.
 */
package com.renrafen.callerlive.download;

import android.text.TextUtils;

import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.db.bean.ThemeEntity;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.download.callback.DownloadCallback;
import com.renrafen.callerlive.download.file.FileUtil;
import com.renrafen.callerlive.event.DownloadUpdateEvent;
import com.renrafen.callerlive.utils.LogUtil;
import com.renrafen.callerlive.utils.ThreadHelper;
import com.leo618.zip.IZipCallback;
import com.leo618.zip.ZipManager;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class DownloadTask {

    private static final String TAG = "DownloadTask";

    private String mUrl;
    private String mFilePath;
    private DownloadCallback mDownloadCallback;
    /**
     * Last percent delivered. It can be set by the constructor, so a resumed task only reports
     * percentages above the saved value.
     */
    public int mProgress;
    /**
     * Defaults to 0 (NOT_STARTED) and becomes DOWNLOAD_ERROR in fail or COMPLETE in dealSuccess;
     * both values block repeats of their own path.
     */
    private int mDownloadState;
    private Integer resType;
    private String id;
    public String name;
    /**
     * Set before an unzip starts and cleared in onFinish, so a success call that arrives during an
     * unzip is ignored.
     */
    private volatile boolean isUnzipping = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setResType(Integer resType) {
        this.resType = resType;
    }

    public Integer getResType() {
        return resType;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setFilePath(String path) {
        mFilePath = path;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public DownloadCallback getDownloadCallback() {
        return mDownloadCallback;
    }

    public void setDownloadCallback(DownloadCallback callback) {
        mDownloadCallback = callback;
    }

    public DownloadTask(String url, Integer resType, String id,
                        String name, int progress) {
        mUrl = url;
        this.resType = resType;
        this.id = id;
        this.name = name;
        this.mProgress = progress;
    }

    public DownloadTask(String url, Integer resType, String id,
                        String name, DownloadCallback downloadCallback) {
        mUrl = url;
        this.resType = resType;
        this.id = id;
        this.name = name;
        mDownloadCallback = downloadCallback;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DownloadTask that = (DownloadTask) o;

        return TextUtils.equals(mUrl, that.mUrl);
    }

    @Override
    public int hashCode() {
        // Only the URL is hashed, matching equals; a null URL hashes to 0. Each call is logged.
        int result = mUrl != null ? mUrl.hashCode() : 0;
        result = 31 * result;
        LogUtil.i(TAG, "hashCode:" + result + ", name:" + this.name);
        return result;
    }

    // 更新进度
    public synchronized void progressChange(final long size, final long contentLength, final int newProgress) {
        // 进度没变不掉用回调
        if (newProgress <= mProgress) {
            return;
        }
        int lastProgress = mProgress;
        mProgress = newProgress;
        LogUtil.i(TAG, "progressChange, newProgress=" + newProgress + ", lastProgress="
                + lastProgress + ", name=" + this.name);
        // The posted block uses the captured newProgress and size. DownloadRunnable passes the
        // total length as size, so callback.progressChange receives the total, not the bytes
        // downloaded.
        ThreadHelper.post(() -> {
            if (mDownloadCallback != null) {
                mDownloadCallback.progress(newProgress);
                mDownloadCallback.progressChange(size);
            }

            EventBus.getDefault().post(new DownloadUpdateEvent(mUrl, DownloadState.DOWNLOADING, newProgress));
        });
    }

    public synchronized void fail(int errorCode, String errorMsg) {
        // 失败的状态不更新
        if (mDownloadState == DownloadState.DOWNLOAD_ERROR) {
            return;
        }
        LogUtil.i(TAG, "fail, name=" + this.name);
        mDownloadState = DownloadState.DOWNLOAD_ERROR;

        // The last percent and the error state are saved by id on the caller's thread, before the
        // posted callback and event run.
        ThemeHelper.updatePausedById(id, mProgress, mDownloadState);
        ThreadHelper.post(() -> {
            if (mDownloadCallback != null) {
                mDownloadCallback.fail(errorCode, errorMsg);
            }
            EventBus.getDefault().post(new DownloadUpdateEvent(mUrl, DownloadState.DOWNLOAD_ERROR));
        });

        // The task is removed from the manager right away on the calling thread, while the
        // notifications are still queued.
        DownloadManager.getInstance().removeTask(this);
    }

    public void success(File file) {
        if (file == null) {
            return;
        }
        // 资源类型为 1 时无需解压
        if (resType == ThemeItem.TYPE_VIDEO) {
            // Video downloads are reported as the downloaded file itself, with no unzip.
            dealSuccess(file);
            return;
        }

        if (isUnzipping) {
            return;
        }
        isUnzipping = true;
        // The archive is extracted into its own parent folder, and the outcome arrives in
        // onFinish.
        ZipManager.unzip(file.getAbsolutePath(), file.getParent(), new IZipCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(boolean success) {
                // Success reports the file found by getPFilePath in the parent folder, not the
                // archive. A failed unzip or a missing file is reported as a failure.
                String filePath = FileUtil.getPFilePath(file.getParent());
                File pFile = new File(filePath);
                if (success && pFile.exists()) {
                    dealSuccess(pFile);
                } else {
                    fail(4, "unzip failed");
                }
                // Cleared only after the result is reported, so a success call arriving before
                // this point still sees the unzip as running.
                isUnzipping = false;
            }

            @Override
            public void onProgress(int percentDone) {
            }
        });
    }

    /**
     * Marks the task COMPLETE and saves the path on the theme record found by URL. The returned
     * entity decides which kind of event is posted.
     */
    private void dealSuccess(File file) {
        // 防止重复调用
        if (mDownloadState == DownloadState.COMPLETE)
            return;
        LogUtil.i(TAG, "success,  name=" + this.name);
        mDownloadState = DownloadState.COMPLETE;
        final String path = file == null ? null : file.getAbsolutePath();

        final ThemeEntity entity = ThemeHelper.updateDownloadStateByUrl(mUrl, mDownloadState, path);
        ThreadHelper.post(() -> {
            if (mDownloadCallback != null) {
                mDownloadCallback.success(file);
            }

            // 更新状态
            if (entity != null && entity.getRes_type() == ThemeItem.TYPE_VIDEO
                    && mDownloadState == DownloadState.COMPLETE && !TextUtils.isEmpty(path)) {
                // A video record with a non-empty path gets an event that also carries its
                // audio-track-selector and sound flags; every other case gets only the path.
                EventBus.getDefault().post(new DownloadUpdateEvent(mUrl, DownloadState.COMPLETE, 100,
                        path, entity.getHasAudioTrackSelector(), entity.getHasSound()));
            } else {
                EventBus.getDefault().post(new DownloadUpdateEvent(mUrl, DownloadState.COMPLETE, 100, path));
            }
        });

        // Removal runs on the calling thread, after the callback and event have been queued.
        DownloadManager.getInstance().removeTask(this);
    }
}
