/*
 * Carries no data; receivers react solely to an instance of this type.
 */
package com.renrafen.callerlive.event;

public class FinishParticleEvent {
    public FinishParticleEvent() {

    }
}
