/*
 * Wraps one row of a multi-type list that is either a section title or a theme together with the
 * contacts assigned to it. itemType starts as TYPE_THEME, so a title row must call
 * setItemType(TYPE_TITLE) explicitly, since no constructor sets it.
 */
package com.renrafen.callerlive.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class ThemeContactsWrapper implements MultiItemEntity {

    public static final int TYPE_TITLE = 0X01;
    public static final int TYPE_THEME = 0X02;
    private int itemType = TYPE_THEME;
    private String title;
    private ThemeItem themeItem;
    private List<ContactInfo> contactInfoList;

    public ThemeContactsWrapper() {
    }

    /**
     * The explicit super() runs only Object's constructor, so itemType keeps its default of
     * TYPE_THEME and title stays null.
     */
    public ThemeContactsWrapper(ThemeItem themeItem, List<ContactInfo> contactInfoList) {
        super();
        this.themeItem = themeItem;
        this.contactInfoList = contactInfoList;
    }


    public ThemeItem getThemeItem() {
        return themeItem;
    }

    public void setThemeItem(ThemeItem themeItem) {
        this.themeItem = themeItem;
    }

    public List<ContactInfo> getContactInfoList() {
        return contactInfoList;
    }

    public void setContactInfoList(List<ContactInfo> contactInfoList) {
        this.contactInfoList = contactInfoList;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * Takes a boxed Integer that is unboxed on assignment to the int field, so passing null throws
     * a NullPointerException.
     */
    public void setItemType(Integer type) {
        this.itemType = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
