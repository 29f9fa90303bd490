/*
 * Records one change of the guard switch, with both its state and its time held as strings.
 */
package com.renrafen.callerlive.db.bean;

/**
 * One switching of the guard on or off: status is SwitchDbUtil.ON or OFF, timestamp the time in
 * millis as text.
 */
public class SwitchEntity {
    private Long id;
    private String status;
    /**
     * Held as text, so turning it back into a time needs parsing first, for example with
     * Long.parseLong.
     */
    private String timestamp;

    public SwitchEntity(Long id, String status, String timestamp) {
        this.id = id;
        this.status = status;
        this.timestamp = timestamp;
    }

    public SwitchEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
