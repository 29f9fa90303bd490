/*
 * Describes a call-log change as an int type, a phone number and an optional tag.
 */
package com.renrafen.callerlive.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CallLogUpdateEvent {

    /**
     * Source-only marker for ints meant to hold one of the TYPE_ constants below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UpdateType {
    }

    /**
     * Values for updateType. The no-arg constructor keeps TYPE_UPDATE_ALL and leaves phoneNumber
     * and tag null.
     */
    public static final int TYPE_UPDATE_ALL = 0;
    public static final int TYPE_UPDATE_TAG = 1;
    public static final int TYPE_ADD_IN_BLACK_LIST = 2;
    public static final int TYPE_REMOVE_FROM_BLACK_LIST = 3;

    public String phoneNumber;
    public String tag;

    @UpdateType
    public int updateType = TYPE_UPDATE_ALL;

    public CallLogUpdateEvent() {
    }

    /**
     * tag stays null with this constructor.
     */
    public CallLogUpdateEvent(@UpdateType int updateType, String phoneNumber) {
        this.updateType = updateType;
        this.phoneNumber = phoneNumber;
    }

    public CallLogUpdateEvent(@UpdateType int updateType, String phoneNumber, String tag) {
        this.updateType = updateType;
        this.phoneNumber = phoneNumber;
        this.tag = tag;
    }
}
