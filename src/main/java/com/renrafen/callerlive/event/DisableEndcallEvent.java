/*
 * Immutable event holding one int call type, set at construction.
 */
package com.renrafen.callerlive.event;

public class DisableEndcallEvent {

    private int callType;

    public DisableEndcallEvent(int callType) {
        this.callType = callType;
    }

    public int getCallType() {
        return callType;
    }
}
