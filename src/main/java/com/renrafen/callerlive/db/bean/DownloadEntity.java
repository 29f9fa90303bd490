/*
 * Holds one download segment's url, thread id, byte range and written count. Every field is boxed,
 * so any of them can be null on an object made with the empty constructor. toString prints all six
 * fields for logging.
 */
package com.renrafen.callerlive.db.bean;

/**
 * One saved segment of a download: bytes start_position to end_position of download_url, of which
 * progress_position are written.
 */
public class DownloadEntity {
    private Long id;
    private String download_url;
    /**
     * start_position and end_position bound the segment's byte range; they are not checked against
     * each other here.
     */
    private Long start_position;
    private Long end_position;
    /**
     * A boxed Integer, null until it is set.
     */
    private Integer thread_id;
    /**
     * The written count for the segment, kept apart from the two range ends so they stay fixed
     * while it grows.
     */
    private Long progress_position;

    public DownloadEntity(Long id, String download_url, Long start_position, Long end_position,
                          Integer thread_id, Long progress_position) {
        this.id = id;
        this.download_url = download_url;
        this.start_position = start_position;
        this.end_position = end_position;
        this.thread_id = thread_id;
        this.progress_position = progress_position;
    }

    public DownloadEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public Long getStart_position() {
        return start_position;
    }

    public void setStart_position(Long start_position) {
        this.start_position = start_position;
    }

    public Long getEnd_position() {
        return end_position;
    }

    public void setEnd_position(Long end_position) {
        this.end_position = end_position;
    }

    public Integer getThread_id() {
        return thread_id;
    }

    public void setThread_id(Integer thread_id) {
        this.thread_id = thread_id;
    }

    /**
     * Returns the boxed value; a caller that unboxes a null here gets a NullPointerException.
     */
    public Long getProgress_position() {
        return progress_position;
    }

    public void setProgress_position(Long progress_position) {
        this.progress_position = progress_position;
    }

    @Override
    public String toString() {
        // String concatenation prints any null field as the text null.
        return "DownloadEntity{" +
                "id=" + id +
                ", download_url='" + download_url + '\'' +
                ", start_position=" + start_position +
                ", end_position=" + end_position +
                ", thread_id=" + thread_id +
                ", progress_position=" + progress_position +
                '}';
    }
}
