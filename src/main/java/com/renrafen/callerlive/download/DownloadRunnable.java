/*
 * Downloads one byte range of a URL into an existing local file, starting at the range's start
 * offset. It stores the running position on the DownloadEntity and reports progress, success or
 * failure to the owning DownloadTask. run() logs a start event and returns quietly if the target
 * file is missing. A range that is already complete counts as an immediate success. Otherwise it
 * requests the range through HttpManager, writes the body with RandomAccessFile and saves the
 * entity through DownloadHelper.insert after every chunk. The finally block settles the outcome
 * from the entity's stored positions, after either a normal finish or an error.
 */
package com.renrafen.callerlive.download;

import android.os.Process;

import com.renrafen.callerlive.db.bean.DownloadEntity;
import com.renrafen.callerlive.db.util.DownloadHelper;
import com.renrafen.callerlive.download.http.HttpManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.internal.Util;

public class DownloadRunnable implements Runnable {

    /**
     * 优先级
     */
    public static final int LOW_PRIORITY = 1;
    /**
     * Values stored by setPriority and returned by getPriority, ordered 1 to 3.
     */
    public static final int MEDIUM_PRIORITY = 2;
    public static final int HIGH_PRIORITY = 3;
    /**
     * mStart and mEnd are inclusive byte offsets, as both the already-done check and the
     * completion test treat mEnd as the last byte.
     */
    private long mStart;
    private long mEnd;
    private long mTotalLength;
    private String mUrl;
    private String mFilePath;
    private DownloadEntity mEntity;
    private DownloadTask mTask;
    /**
     * Last whole percent passed to the task by this runnable; it starts at 0, so the first report
     * needs at least 1%.
     */
    private int lastProgress;
    private int priority;

    public DownloadTask getTask() {
        return mTask;
    }

    public void setTask(DownloadTask task) {
        mTask = task;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return this.priority;
    }

    public String getUrl() {
        return mUrl;
    }

    public DownloadRunnable(long start, long end, long totalLength, String url, String filePath, DownloadEntity downloadEntity, DownloadTask task) {
        mStart = start;
        mEnd = end;
        mTotalLength = totalLength;
        mUrl = url;
        mFilePath = filePath;
        mEntity = downloadEntity;
        mTask = task;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<>();
        params.put("start", String.valueOf(mStart));
        params.put("end", String.valueOf(mEnd));
        params.put("url", String.valueOf(mUrl));
        EventLogUtil.sendEvent("download_runnable_start", params);
        File file = new File(mFilePath);
        if (!file.exists()) {
            return;
        }
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // The range is finished when start has passed end: start 1001 and end 1000 give 1000 >=
        // 1000, so 100% and success are reported without a request.
        if (mStart - 1 >= mEnd) {
            if (mTask != null) {
                mTask.progressChange(mTotalLength, mTotalLength, 100);
                mTask.success(file);
            }
            return;
        }

        Response response = HttpManager.getInstance()
                .syncRequestByRange(mUrl, mStart, mEnd);
        // A content length of -1 means the length is unknown and is treated as a network failure;
        // the body is closed so the connection is released.
        if (response == null || response.body() == null || response.body().contentLength() == -1) {
            EventLogUtil.sendEvent("request_by_range_fail");
            if (response != null) {
                Util.closeQuietly(response.body());
            }
            if (mTask != null) {
                mTask.fail(1, "网络出问题了");
            }
            return;
        }
        // Bytes already recorded on the entity; bytes read in this run are added to it, so the
        // stored position is cumulative across resumes.
        long progress = mEntity.getProgress_position() == null ? 0 : mEntity.getProgress_position();
        mEntity.setProgress_position(progress);
        RandomAccessFile randomAccessFile = null;
        try {
            // "rwd" mode writes each update of the file content to storage synchronously, and seek
            // places the first write at the range start.
            randomAccessFile = new RandomAccessFile(file, "rwd");
            randomAccessFile.seek(mStart);

            // The buffer is a twentieth of the total length, with a floor of 10 KB: a total of
            // 1,000,000 gives 50,000, while 100,000 gives 5,000, which is raised to 10,240.
            int bufferLength = (int) (mTotalLength / 20);
            bufferLength = Math.max(10 * 1024, bufferLength);

            byte[] buf = new byte[bufferLength];
            InputStream inputStream = response.body().byteStream();
            long downloadedLength = 0;
            int len;
            while ((len = inputStream.read(buf, 0, buf.length)) != -1) {
                randomAccessFile.write(buf, 0, len);

                downloadedLength += len;
                // The reported position is capped at the total length, so the percentage below
                // never goes above 100.
                long currentProgress = downloadedLength + progress;
                if (currentProgress > mTotalLength) {
                    currentProgress = mTotalLength;
                }

                mEntity.setProgress_position(currentProgress);

                // 更新下载进度
                if (mTotalLength != 0) {
                    // Example: 250,000 * 100 / 1,000,000 = 25. The entity is saved for every
                    // chunk, but the task is told only when the percent has risen by at least 1.
                    int tempProgress = (int) (currentProgress * 100 / mTotalLength);
                    DownloadHelper.insert(mEntity);

                    if (tempProgress - lastProgress >= 1) {
                        if (mTask != null) {
                            mTask.progressChange(mTotalLength, currentProgress, tempProgress);
                        }
                        lastProgress = tempProgress;
                    }
                }
            }
            // After the loop the uncapped sum is stored, so the completion test in finally sees
            // the real number of bytes.
            mEntity.setProgress_position(downloadedLength + progress);
            randomAccessFile.close();
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
            if (mTask != null) {
                mTask.fail(4, "file not found");
            }
        } catch (final IOException e) {
            e.printStackTrace();
            if (mTask != null) {
                mTask.fail(4, "");
            }
        } finally {
            // Both resources are closed whether the loop ended normally or threw.
            Util.closeQuietly(randomAccessFile);
            Util.closeQuietly(response);
            // Completion test: start_position + progress_position must reach end_position + 1
            // because the end is inclusive. For example, start 0, end 999 and progress 1000 give
            // 1000 >= 1000, which is success. A failure caught above also reaches this test, and
            // DownloadTask.fail ignores the repeat.
            long pos = mEntity.getStart_position() + mEntity.getProgress_position();
            long contentLength = mEntity.getEnd_position();
            DownloadHelper.insert(mEntity);
            EventLogUtil.sendEvent("download_range_finished");
            // 未完成，直接失败
            if (pos < contentLength + 1) {
                if (mTask != null) {
                    mTask.fail(4, "");
                }
            } else {
                if (mTask != null) {
                    mTask.success(file);
                }
            }

        }

    }

    @Override
    public String toString() {
        return "DownloadRunnable{" +
                "mUrl='" + mUrl + '\'' + "start='" + mStart + '\'' + "end='" + mEnd + "'}";
    }
}
