/*
 * Dataless marker object; only its type tells receivers what happened.
 */
package com.renrafen.callerlive.event;

public class CloseCallWindowEvent {
    public CloseCallWindowEvent() {

    }
}
