/*
 * Call-state callbacks for a phone view, added to key dispatch and low-memory handling.
 */
package com.renrafen.callerlive.phone.interfaces;

public interface IAmberPhoneView extends IAmberActionDispatch{
    void onDialing();
    void onChatting();
    void onReject();
    void onHungUp();


}
