/*
 * Integer codes for a download's state, saved through ThemeHelper and sent in DownloadUpdateEvent.
 */
package com.renrafen.callerlive.download;

public class DownloadState {

    public static final int NOT_STARTED = 0;
    public static final int DOWNLOADING = 1;
    public static final int COMPLETE = 2;
    public static final int DOWNLOAD_ERROR = 4;

}
