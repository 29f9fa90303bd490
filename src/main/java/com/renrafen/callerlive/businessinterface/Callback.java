/*
 * Single-method callback that reports whether an operation succeeded, as a boolean.
 */
package com.renrafen.callerlive.businessinterface;

public interface Callback {

    void onResult(boolean success);
}
