/*
 * Wraps one row of a multi-type list: a section title, a theme paired with a contact, or a bare
 * row of one of the other declared type codes. getItemType returns the stored type, which a
 * BaseRecyclerViewAdapterHelper multi-item adapter uses to choose the row's layout. belongTo is an
 * extra tag that is set separately from any constructor.
 */
package com.renrafen.callerlive.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ThemeCallLogContactWrapper implements MultiItemEntity {
    /**
     * Distinct codes returned by getItemType. The title and item constructors set TYPE_TITLE and
     * TYPE_ITEM themselves, and the other codes are passed through the int constructor.
     */
    public static final int TYPE_TITLE = 0X01;
    public static final int TYPE_ITEM = 0X02;
    public static final int TYPE_DEFAULT_ITEM = 0X03;
    public static final int TYPE_DEFAULT_TITLE = 0X04;
    public static final int TYPE_ALL_CONTACTS = 0X05;

    private String title;

    private ContactInfo contactInfo;
    private ThemeItem themeItem;

    private int type;

    private String belongTo;

    /**
     * Sets only the type and leaves title, contactInfo and themeItem null, for rows such as
     * TYPE_DEFAULT_ITEM or TYPE_ALL_CONTACTS.
     */
    public ThemeCallLogContactWrapper(int type) {
        this.type = type;
    }

    public ThemeCallLogContactWrapper(String title) {
        this.title = title;
        this.type = TYPE_TITLE;
    }

    public ThemeCallLogContactWrapper(ThemeItem theme, ContactInfo contactInfo) {
        this.themeItem = theme;
        this.contactInfo = contactInfo;
        this.type = TYPE_ITEM;
    }

    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    public ThemeItem getThemeItem() {
        return themeItem;
    }

    public void setThemeItem(ThemeItem themeItem) {
        this.themeItem = themeItem;
    }

    public int getType() {
        return type;
    }

    /**
     * Changing the type also changes what getItemType reports, so a row can change layout after it
     * is created.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public String getBelongTo() {
        return belongTo;
    }

    public void setBelongTo(String belongTo) {
        this.belongTo = belongTo;
    }
}
