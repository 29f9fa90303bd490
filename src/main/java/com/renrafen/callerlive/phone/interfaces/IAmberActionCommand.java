/*
 * Single-method command that a view runs when its matching action fires.
 */
package com.renrafen.callerlive.phone.interfaces;

public interface IAmberActionCommand {
    void onExecute();
}
