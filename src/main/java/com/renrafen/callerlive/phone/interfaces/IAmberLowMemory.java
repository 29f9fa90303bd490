/*
 * Single callback through which a component is told that memory is low.
 */
package com.renrafen.callerlive.phone.interfaces;

public interface IAmberLowMemory {
    void onLowMemory();
}
