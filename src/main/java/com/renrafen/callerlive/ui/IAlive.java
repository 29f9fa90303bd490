/*
 * Declares a single yes/no query for implementers reporting whether they are alive.
 */
package com.renrafen.callerlive.ui;

public interface IAlive {
    boolean isAlive();
}
