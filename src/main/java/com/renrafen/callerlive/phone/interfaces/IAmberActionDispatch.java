/*
 * Back-key and menu-key callbacks for a view, plus the low-memory notification.
 */
package com.renrafen.callerlive.phone.interfaces;

public interface IAmberActionDispatch extends IAmberLowMemory{

    void onDispatchBackEvent();
    void onDispatchMenuEvent();
}
