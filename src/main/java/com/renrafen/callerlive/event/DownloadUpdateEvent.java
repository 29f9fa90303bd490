/*
 * Reports a download's state and progress for a URL, plus an optional file path and two audio
 * flags.
 */
package com.renrafen.callerlive.event;

public class DownloadUpdateEvent {

    public int state;
    public int progress;
    public String url;
    public String filePath;
    public boolean hasAudioTrackSelector;
    public boolean hasSound;

    /**
     * Each shorter constructor delegates downward: progress defaults to 0, filePath to null, and
     * both audio flags to false.
     */
    public DownloadUpdateEvent(String url, int state) {
        this(url, state, 0);
    }

    public DownloadUpdateEvent(String url, int state, int progress) {
        this(url, state, progress, null);
    }

    public DownloadUpdateEvent(String url, int state, int progress, String filePath) {
        this(url, state, progress, filePath, false, false);
    }

    public DownloadUpdateEvent(String url, int state, int progress, String filePath, boolean hasAudioTrackSelector, boolean hasSound) {
        this.url = url;
        this.state = state;
        this.progress = progress;
        this.filePath = filePath;
        this.hasAudioTrackSelector = hasAudioTrackSelector;
        this.hasSound = hasSound;
    }

}
