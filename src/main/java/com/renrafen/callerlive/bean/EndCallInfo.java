/*
 * Plain holder for the end-call screen's number, name and call time, set one field at a time.
 */
package com.renrafen.callerlive.bean;

/**
 * The last call shown on the end-call screen: number, contact name (may be null) and time in ms.
 */
public class EndCallInfo {
    private String number;
    private String name;
    /**
     * In milliseconds, and zero until setDate is called.
     */
    private long date;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
