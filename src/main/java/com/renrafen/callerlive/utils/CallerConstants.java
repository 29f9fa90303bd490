/*
 * Event name constants for permission prompts, plus static flags and data for the flow that sets a
 * theme for one contact, cleared together by reset.
 */
package com.renrafen.callerlive.utils;

import com.renrafen.callerlive.bean.ContactInfo;

public class CallerConstants {
    public static final String SHOW_FLOAT_PERMISSION_SET_DIALOG = "popup_floatwindow_permission"; //显示浮窗权限设置框
    public static final String FLOAT_PERMISSION_SET_SUCCESS = "open_floatwindow_permission";
    public static final String TO_FLOAT_PERMISSION_SET_FAILED = "to_float_permission_set_failed";

    public static final String NOTIFY_PERMISSION_SET_FAILED = "set_notify_permission_failed";
    public static final String NOTIFY_PERMISSION_SET_SUCCESS = "set_notify_permission_success";

    public static boolean SETTING_THEME_FOR_CONTACT = false;
    public static boolean SETTING_THEME_FOR_CONTACT_FROM_DEFAULT = false;
    public static String THEME_ID_WILL_BE_REPLACED = null;

    public static ContactInfo contactInfo = null;

    //重置为联系人设置主题的状态和数据
    public static void reset(){
        // Nothing is cleared unless the contact-theme flag is set, so the other fields keep their
        // values if they were set while that flag was false.
        if(SETTING_THEME_FOR_CONTACT){
            SETTING_THEME_FOR_CONTACT = false;
            SETTING_THEME_FOR_CONTACT_FROM_DEFAULT = false;
            contactInfo = null;
            THEME_ID_WILL_BE_REPLACED = null;

            THEME_ID_WILL_BE_REPLACED = null;
        }
    }
}
