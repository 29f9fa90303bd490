/*
 * Immutable event holding one int call state, readable through its getter.
 */
package com.renrafen.callerlive.event;

public class PhoneCallEvent {

    private int callState;

    public PhoneCallEvent(int callState) {
        this.callState = callState;
    }

    public int getCallState() {
        return callState;
    }
}
