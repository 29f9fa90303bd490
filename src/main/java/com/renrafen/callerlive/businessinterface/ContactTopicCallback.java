/*
 * Callback that delivers a list of ThemeContact objects in one call.
 */
package com.renrafen.callerlive.businessinterface;

import com.renrafen.callerlive.bean.ThemeContact;

import java.util.List;

public interface ContactTopicCallback {

    void onCallBack(List<ThemeContact> themeContacts);
}
