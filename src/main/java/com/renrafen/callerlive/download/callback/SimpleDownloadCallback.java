/*
 * No-op implementation of DownloadCallback, so a caller can subclass it and override only the
 * callbacks it needs.
 */
package com.renrafen.callerlive.download.callback;

import java.io.File;

public class SimpleDownloadCallback implements DownloadCallback {
    @Override
    public int progressChange(long length) {
        // Always returns 0, whatever length is passed.
        return 0;
    }

    @Override
    public void progress(int progress) {

    }

    @Override
    public void success(File file) {

    }

    @Override
    public void fail(int code, String msg) {

    }
}
