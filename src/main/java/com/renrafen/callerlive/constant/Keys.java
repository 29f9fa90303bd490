/*
 * String key names shared between components. A writer and a reader must use the same constant,
 * because a misspelled literal would simply find nothing under its name.
 */
package com.renrafen.callerlive.constant;

public class Keys {
    public static final String ID = "id";
    public static final String FROM = "from";
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String SHOW_ADD_TAG_DIALOG = "showAddTagDialog";
    public static final String IS_SIMULATE_INCOMING_CALL = "isSimulateIncomingCall";
    public static final String CONTACT_INFO = "contactInfo";
    public static final String IS_CONTACT_MULTI_CHOICE = "isContactMultiChoice";
    public static final String IS_CONTACT_PREVIEW = "isContactPreview";
    public static final String IS_SET_VIDEO_FOR_CONTACT = "isSetVideoForContact";
    public static final String CONTACT_CHOICE_FILTER_TYPE = "contactChoiceFilterType";
    public static final String IS_BLOCK = "isBlock";
    public static final String BLOCK_TYPE = "blockType";
    public static final String THEME_ITEM = "themeItem";
    public static final String SMSINFO = "sms_info";
    public static final String NEW_THEME_MESSAGE = "newThemeMessage";
    /**
     * A separate name from NEW_THEME_MESSAGE, so both entries can sit in one bundle without
     * overwriting each other.
     */
    public static final String NEW_THEME_MESSAGE_JSON = "newThemeMessageJson";

    // deeplink 部分
    public static final String BUNDLE = "bundle";
    public static final String JSON = "json";
}
