/*
 * Wraps the ThemeItem whose favorite state is changing, with a public field.
 */
package com.renrafen.callerlive.event;

import com.renrafen.callerlive.bean.ThemeItem;

public class ChangeFavoriteEvent {

    public ThemeItem mThemeItem;

    public ChangeFavoriteEvent(ThemeItem themeItem) {
        this.mThemeItem = themeItem;
    }
}
