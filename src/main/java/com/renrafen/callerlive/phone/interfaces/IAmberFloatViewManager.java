/*
 * Contract for the floating caller window: show it for a theme and a contact, hide or reset it,
 * switch it between dialing, chatting, rejected and hung-up states, and report whether it is
 * visible and whether a SIM call is active.
 */
package com.renrafen.callerlive.phone.interfaces;

import com.renrafen.callerlive.bean.ContactInfo;
import com.renrafen.callerlive.bean.ThemeItem;

public interface IAmberFloatViewManager extends IAmberLowMemory {

    void onShowPhoneWindow(ThemeItem item,ContactInfo contactInfo);
    void onHiddenPhoneWindow();
    void onReset();
    boolean isShow();
    void onShowPhoneWindowDialing();
    void onShowPhoneWindowChatting();
    void onShowPhoneWindowReject();
    void onShowPhoneWindowHungUp();
    boolean isSimInCall();
}
