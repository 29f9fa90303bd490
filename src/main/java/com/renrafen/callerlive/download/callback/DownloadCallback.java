/*
 * Callback contract for a download: progress, completion with the resulting file, and failure with
 * a code and message.
 */
package com.renrafen.callerlive.download.callback;

import java.io.File;

public interface DownloadCallback {
    int progressChange(long length);

    /**
     * 下载进度回调
     *
     * @param progress 下载进度
     */
    void progress(int progress);

    /**
     * 下载成功回调
     */
    void success(File file);

    /**
     * 下载失败回调
     */
    void fail(int code, String msg);

}
