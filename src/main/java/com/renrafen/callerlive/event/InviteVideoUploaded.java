/*
 * Pairs a contact phone number with a ThemeItem through public fields set at construction.
 */
package com.renrafen.callerlive.event;

import com.renrafen.callerlive.bean.ThemeItem;

public class InviteVideoUploaded {

    public String contactPhoneNum;

    public ThemeItem themeItem;

    public InviteVideoUploaded(String phoneNum, ThemeItem themeItem) {
        this.contactPhoneNum = phoneNum;
        this.themeItem = themeItem;
    }
}
