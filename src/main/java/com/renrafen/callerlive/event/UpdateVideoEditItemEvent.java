/*
 * Describes an edit to a video item: an int type and the affected ThemeItem.
 */
package com.renrafen.callerlive.event;

import com.renrafen.callerlive.bean.ThemeItem;

public class UpdateVideoEditItemEvent {

    /**
     * Values for type. The setters let a receiver change both fields after construction.
     */
    public static final int TYPE_DELETE = 1;
    public static final int TYPE_VOLUME = 2;
    public static final int TYPE_CHANGE_DEFAULT = 3;

    private int type;
    private ThemeItem themeItem;

    public UpdateVideoEditItemEvent(int type, ThemeItem themeItem) {
        this.type = type;
        this.themeItem = themeItem;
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

    public void setType(int type) {
        this.type = type;
    }
}
